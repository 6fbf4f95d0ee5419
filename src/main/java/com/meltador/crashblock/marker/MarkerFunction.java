/*
 * One marker action: a numeric type code plus string arguments that MarkerListener reads by index.
 */
package com.meltador.crashblock.marker;

import java.io.Serializable;

public class MarkerFunction implements Serializable {
    private static final long serialVersionUID = 1L;
    public byte type;
    public String[] datas;

    public MarkerFunction(byte type)
    {
        this.type = type;
    }
}
