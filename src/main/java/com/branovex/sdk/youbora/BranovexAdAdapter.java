/*
 * Ad adapter with no player object that records which break an ad belongs to before firing start,
 * so getPosition reports pre-, mid- or post-roll.
 */
package com.branovex.sdk.youbora;

import com.npaw.youbora.lib6.adapter.PlayerAdapter;

class BranovexAdAdapter extends PlayerAdapter<Object> {

    private PlayerAdapter.AdPosition youboraPosition = AdPosition.UNKNOWN;

    BranovexAdAdapter() {
        super(null);
    }

    /**
     * Positions 0, 1 and 2 map to PRE, MID and POST; any other value keeps the last stored
     * position, which starts as UNKNOWN.
     */
    void fireStart(int position) {
        switch (position) {
            case 0:
                this.youboraPosition = AdPosition.PRE;
                break;
            case 1:
                this.youboraPosition = AdPosition.MID;
                break;
            case 2:
                this.youboraPosition = AdPosition.POST;
                break;
        }

        fireStart();
    }

    @Override
    public AdPosition getPosition() {
        return this.youboraPosition;
    }
}
