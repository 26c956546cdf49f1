/*
 * Files each entity in one list per cell, keyed by the long that key builds. The entity keeps a
 * reference to its current list, so a move or a removal needs no search. Callers must call update
 * after positions change and remove when an entity leaves the map; query only reads the lists as
 * they are filed. Empty lists stay in the map until clear.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * The map's entities bucketed by position in square cells, so lookups near a point visit only the
 * cells around it. update(entity) files an entity again after it moved; its cell is kept in
 * Entity.gridCell.
 */
public class SpatialGrid {
    public float cellSize;
    public DictionaryKeyValue<Long, ArrayList<Entity>> cells = new DictionaryKeyValue<>();

    public SpatialGrid(float cellSize) {
        this.cellSize = cellSize;
    }

    public long key(float x, float y) {
        long column = (long) Math.floor(x / cellSize);
        long row = (long) Math.floor(y / cellSize);
        // The column goes in the high 32 bits and the row in the low 32. The row is masked so that
        // a negative row can't spread its sign over the column. With cellSize 100, the point (250,
        // -30) gives column 2 and row -1.
        return (column << 32) ^ (row & 0xffffffffL);
    }

    public void update(Entity entity) {
        if (entity.position == null) {
            return;
        }
        ArrayList<Entity> cell = cells.get(key(entity.position.x, entity.position.y));
        // The null check stops an unfiled entity from matching a cell that doesn't exist yet,
        // which would leave it unfiled.
        if (cell == entity.gridCell && cell != null) {
            return;
        }
        remove(entity);
        if (cell == null) {
            cell = new ArrayList<>();
            cells.put(key(entity.position.x, entity.position.y), cell);
        }
        cell.add(entity);
        entity.gridCell = cell;
    }

    public void remove(Entity entity) {
        if (entity.gridCell != null) {
            entity.gridCell.remove(entity);
            entity.gridCell = null;
        }
    }

    /** Adds to result every entity filed in a cell that the circle around x, y reaches. */
    public void query(float x, float y, float radius, ArrayList<Entity> result) {
        // The scan covers the square around the circle, so entities outside the radius can be
        // added. result is appended to and never cleared.
        long minColumn = (long) Math.floor((x - radius) / cellSize), maxColumn = (long) Math.floor((x + radius) / cellSize);
        long minRow = (long) Math.floor((y - radius) / cellSize), maxRow = (long) Math.floor((y + radius) / cellSize);
        for (long column = minColumn; column <= maxColumn; column++) {
            for (long row = minRow; row <= maxRow; row++) {
                ArrayList<Entity> cell = cells.get((column << 32) ^ (row & 0xffffffffL));
                if (cell != null) {
                    result.addAll(cell);
                }
            }
        }
    }

    public void clear() {
        // After clear, entities still point at their old lists, and the next update takes each one
        // out of its old list before filing it again.
        cells.clear();
    }
}
