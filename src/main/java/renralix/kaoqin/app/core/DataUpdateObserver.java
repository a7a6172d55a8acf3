/*
 * Callback pair that a listener implements to be told when a data update starts and when it ends.
 */
package renralix.kaoqin.app.core;

/**
 * 数据更新回调
 */
public interface DataUpdateObserver {

    void onStart();

    void onEnd();
}
