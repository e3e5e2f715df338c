/*
 * Shake callback that opens the activity's options menu each time a shake is reported.
 */
package com.solvitec.solvitec;

final class MenuOpener implements ShakeListener {
    private XpanelActivity a;

    MenuOpener(XpanelActivity xpanelActivity) {
        this.a = xpanelActivity;
    }

    @Override
    public final void onShake() {
        this.a.openOptionsMenu();
    }
}
