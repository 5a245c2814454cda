/*
 * Holds two mutable File references, one labelled input and one output, with no behaviour of its
 * own.
 */
package com.pelneno.UChatPay.chat.Models

import java.io.File

class FileBackupModel(
    var inputFilePath: File,
    var outputFilePath: File
) {
}
