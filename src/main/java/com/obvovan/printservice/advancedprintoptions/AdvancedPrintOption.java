package com.obvovan.printservice.advancedprintoptions;

/**
 * AdvancedPrintOption holds the data that is presented to the user in the advanced print options
 * menu.
 */
class AdvancedPrintOption {
    // the displayed name
    private final String name;
    // the current selected value which is displayed next to the name
    private String selectedValue;
    // the index of the wrapped option in the android's option data structures
    private int index;
    // if the option is enabled and clickable
    private boolean enabled;

    /**
     * create a new advanced print option holder
     *
     * @param name          name to display
     * @param selectedValue the currently selected value to display
     * @param index         the index of the wrapped option in the android's option data structures
     */
    public AdvancedPrintOption(final String name, final String selectedValue, final int index) {
        this.name = name;
        this.selectedValue = selectedValue;
        this.index = index;
        // New options start enabled, so a row is clickable until setEnabled(false) is called.
        this.enabled = true;
    }


    public String getName() {
        return name;
    }

    public String getSelectedValue() {
        return selectedValue;
    }


    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The index is mutable so the holder can be re-pointed when the wrapped option list changes;
     * nothing here checks it against that list's bounds.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
