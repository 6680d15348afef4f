/*
 * Holds a boolean as the one-letter string "t" or "f". Values can be set from a Java boolean or
 * from a string, and read back either way.
 */
package com.soldarix.lib.data;

public final class BooleanStr {
	public final static String TRUE = "t";
    public final static String FALSE = "f";
    private String value = "t";
    
    public BooleanStr(boolean value) {
        this.setValue(value);
    }
    
    public BooleanStr(String value) {
        this.setValue(value);
    }
    
    /**
     * Only the exact string "t" gives "t". Null, "", "T", "true" and anything else all become "f".
     */
    public void setValue(String value) {
        if (value == null || value.equals("")) {
            this.value = "f";
        } else {
            if (value.equals("t")) {
                this.value = "t";
            } else {
                this.value = "f";
            }
        }
    }
    
    public void setValue(boolean value) {
        if (value) {
            this.value = "t";
        } else {
            this.value = "f";
        }
    }
    
    public String getValue() {
        return this.value;
    }
    
    public boolean getBooleanValue() {
        return (this.value != null && this.value.equals("t"));
    }

}
