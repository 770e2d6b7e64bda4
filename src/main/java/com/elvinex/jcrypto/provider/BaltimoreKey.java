package com.elvinex.jcrypto.provider;

import java.util.Calendar;

/**
 * This is the base for keys that carry KeyUsage bits, a validity window, an ID and a friendly
 * name. Subclasses define how each of these is stored.
 */
public abstract class BaltimoreKey {
    /** Implementation type: software. */
    public static final String IMPL_SOFTWARE = "Software";
    
    /** Implementation type: hardware. */
    public static final String IMPL_HARDWARE = "Hardware";

    /**
     * Returns the KeyUsage bit table.
     *
     * @return     An array of the KeyUsage bits.
     */
    public abstract boolean[] getKeyUsage();

    /**
     * This method sets the KeyUsage bit table.
     *
     * @param keyUsage     An array of the KeyUsage bits.
     */
    public abstract void setKeyUsage(boolean[] keyUsage);

    public abstract void setStartDate(Calendar startDate);

    public abstract void setEndDate(Calendar endDate);

    public abstract void setID(byte[] id);
    
    public abstract byte[] getID();

    public abstract void setFriendlyName(String friendlyName);
    
    public abstract String getFriendlyName();

    public abstract Calendar getStartDate();

    public abstract Calendar getEndDate();

    /**
     * Returns IMPL_SOFTWARE unless a subclass overrides it. Subclasses can return IMPL_HARDWARE
     * instead.
     */
    public String implementedIn() {
        return IMPL_SOFTWARE;
    }
}
