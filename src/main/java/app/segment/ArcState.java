/*
 * Holds integer slot values for two sides, A and B, with three slots on each side addressed by
 * index 0 to 2, along with a point and a holder box. slot and setSlot map an index and a side flag
 * to the matching field. clearSide resets one side. slotCodes and toString render the state as
 * text through GeometryUtils and PickerIndex.
 */
package app.segment;

import app.geo.GeoPoint;
import app.geo.GeometryUtils;

import app.picker.PickerIndex;

import app.support.Failures;

import app.model.DataBox;

public final class ArcState {
    public GeoPoint point;
    public int sideASlot0;
    public int sideASlot1;
    public int sideASlot2;
    public int extraA;
    public int sideBSlot0;
    public int sideBSlot1;
    public int sideBSlot2;
    public int extraB;
    public DataBox holder;

    /**
     * Any index outside 0 to 2 ends in Failures.raise followed by throw null, so the method never
     * returns a value for such an index.
     */
    public final int slot(int slot, boolean sideA) {
        if(sideA) {
            if(slot == 0) {
                return this.sideASlot0;
            }

            if(slot == 1) {
                return this.sideASlot1;
            }

            if(slot == 2) {
                return this.sideASlot2;
            }
        }
        else {
            if(slot == 0) {
                return this.sideBSlot0;
            }

            if(slot == 1) {
                return this.sideBSlot1;
            }

            if(slot == 2) {
                return this.sideBSlot2;
            }
        }

        Failures.raise(null);
        throw null;
    }

    public final String slotCodes(boolean sideA) {
        // Symbols are joined in slot order 1, 0, 2 rather than 0, 1, 2.
        return "" + GeometryUtils.symbol(this.slot(1, sideA)) + GeometryUtils.symbol(this.slot(0, sideA)) + GeometryUtils.symbol(this.slot(2, sideA));
    }

    /**
     * Only the three slots of the chosen side are zeroed. extraA, extraB, point and holder keep
     * their values.
     */
    public final void clearSide(boolean sideA) {
        if(sideA) {
            this.sideASlot1 = 0;
            this.sideASlot2 = 0;
            this.sideASlot0 = 0;
        }
        else {
            this.sideBSlot1 = 0;
            this.sideBSlot2 = 0;
            this.sideBSlot0 = 0;
        }
    }

    /**
     * Unlike slot, an index outside 0 to 2 does not fail: it changes nothing.
     */
    public final void setSlot(int slot, int value, boolean sideA) {
        if(slot == 0) {
            if(sideA) {
                this.sideASlot0 = value;
                return;
            }

            this.sideBSlot0 = value;
            return;
        }

        if(slot == 1) {
            if(sideA) {
                this.sideASlot1 = value;
                return;
            }

            this.sideBSlot1 = value;
            return;
        }

        if(slot == 2) {
            if(sideA) {
                this.sideASlot2 = value;
                return;
            }

            this.sideBSlot2 = value;
        }
    }

    @Override
    public final String toString() {
        // holder must be non-null and its value must be a GeoPoint, otherwise this line throws.
        // The range text runs from that value to point.
        String range = PickerIndex.describe(((GeoPoint)this.holder.value), this.point);
        String codes = "A:" + this.slotCodes(true) + "/B:" + this.slotCodes(false);
        return range + " - " + codes;
    }
}
