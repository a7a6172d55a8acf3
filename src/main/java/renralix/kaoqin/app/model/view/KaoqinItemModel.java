/*
 * Holds the display data for one list entry: an icon resource id, a label, a tag, an optional
 * notice dot and notice text, and the Activity class the entry opens.
 */
package renralix.kaoqin.app.model.view;

import android.app.Activity;

public class KaoqinItemModel {

    public int icon;
    public String text;
    public String noticeStr;
    public boolean noticePoint;
    public String tag;
    public Class<? extends Activity> cls;

    public KaoqinItemModel(int icon, String text, String tag, boolean noticePoint, String noticeStr, Class<? extends Activity> cls) {
        super();
        this.icon = icon;
        this.text = text;
        this.tag = tag;
        this.noticePoint = noticePoint;
        this.noticeStr = noticeStr;
        this.cls = cls;
    }

}
