package com.pelneno.UChatPay.upay.fragment.upgrade.Imagepicker;

/**
 * Hands the PickerManager of the current pick to TempActivity, which cannot receive it in an
 * Intent.
 */
public class GlobalHolder {

    private static GlobalHolder ourInstance = new GlobalHolder();

    private PickerManager pickerManager;

    public static GlobalHolder getInstance() {
        return ourInstance;
    }

    private GlobalHolder() {
    }

    public PickerManager getPickerManager() {
        return pickerManager;
    }

    public void setPickerManager(PickerManager pickerManager) {
        this.pickerManager = pickerManager;
    }
}
