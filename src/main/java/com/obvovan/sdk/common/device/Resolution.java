package com.obvovan.sdk.common.device;

import java.io.Serializable;

/**
 * Dots per inch across and down. Two resolutions with the same values are equal.
 */
public class Resolution implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Public and mutable. Changing a field while the object sits in a hash set loses the entry.
     */
    public int width;

    public int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Resolution)) {
            return false;
        }
        Resolution other = (Resolution) o;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: 300 by 600 gives 31 * 300 + 600 = 9900.
        return 31 * width + height;
    }
}
