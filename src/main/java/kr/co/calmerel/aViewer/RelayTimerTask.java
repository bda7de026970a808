/*
 * TimerTask base that carries a relay index for subclasses to read.
 */
package kr.co.calmerel.aViewer;

import java.util.TimerTask;

abstract class RelayTimerTask extends TimerTask {
    protected int index;

    public void setIndex(int index) {
        this.index = index;
    }
}
