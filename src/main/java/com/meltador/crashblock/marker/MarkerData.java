/*
 * Serializable state of one marker: ID, world, corner coordinates, radius, shape type, entity
 * UUIDs, visibility and attached functions.
 */
package com.meltador.crashblock.marker;

import java.io.Serializable;
import java.util.HashSet;
import java.util.UUID;

public class MarkerData implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public UUID world;

    public int x,y,z,x2,y2,z2;
    public float radius;

    public byte type; //0 = point, 1 = cube (radius), 2 = cuboid

    public UUID[] uuids;

    public boolean hide;
    public HashSet<MarkerFunction> functions = new HashSet<>();
}
