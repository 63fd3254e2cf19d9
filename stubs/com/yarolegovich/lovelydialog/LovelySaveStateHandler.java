// Stand-in for the lovely-dialog library's LovelySaveStateHandler, written for this project.
// The stand-in dialog keeps no state across configuration changes, so this only has to exist.
package com.yarolegovich.lovelydialog;

public class LovelySaveStateHandler {

    public LovelySaveStateHandler() {
    }
}
