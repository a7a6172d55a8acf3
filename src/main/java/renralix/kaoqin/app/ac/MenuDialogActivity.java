/*
 * Shows menu strings from the "menu" extra as a dialog-style list and returns the chosen index in
 * the "pos" extra. Tapping an item returns its position, read from the tapped view's Integer tag.
 * A touch outside the list returns the previously selected index, so dismissing keeps the old
 * choice. The result code comes from the caller's "code" extra (default 518), so the caller can
 * match it in onActivityResult.
 */
package renralix.kaoqin.app.ac;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;

import renralix.kaoqin.app.adapter.MenuAdapter;

/**
 * 对话框效果的菜单Activity
 */
public class MenuDialogActivity extends BaseActivity {
  private ListView mListMenu = null;
  private RelativeLayout mLayout = null;
  private int mSelected = 0;
  private int resultCode;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dialog);
    setupView();
  }

  private void setupView() {
    mListMenu = (ListView) findViewById(R.id.list_menu);
    List<CharSequence> menuStr = getIntent().getCharSequenceArrayListExtra("menu");
    mSelected = getIntent().getIntExtra("selected", 0);
    resultCode = getIntent().getIntExtra("code", 518);
    MenuAdapter mAdapter = new MenuAdapter(this, menuStr);
    mAdapter.setSelected(mSelected);
    mAdapter.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Integer pos = (Integer) v.getTag();
        finishActivityForClick(pos);
      }
    });
    mListMenu.setAdapter(mAdapter);

    mLayout = (RelativeLayout) findViewById(R.id.layout_main);
    mLayout.setOnTouchListener(new View.OnTouchListener() {
      @SuppressLint("ClickableViewAccessibility")
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        // The touch is consumed and the screen closes with the old selection.
        if (inRangeOfView(mListMenu, event) == false) {
          finishActivityForClick(mSelected);
          result = true;
        }
        return result;
      }
    });
  }

  // 判断触摸点是否在View范围内
  protected boolean inRangeOfView(View view, MotionEvent ev) {
    // Compares raw screen coordinates with the view's on-screen bounds, edges included. For
    // example, with the list at x=100 and width 300, rawX 400 is inside and 401 is outside.
    int[] location = new int[2];
    view.getLocationOnScreen(location);
    int x = location[0];
    int y = location[1];
    if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth()) || ev.getRawY() < y || ev.getRawY() > (y + view.getHeight())) {
      return false;
    }
    return true;
  }

  // 将当前点击结果返回
  private void finishActivityForClick(int pos) {
    Intent intent = new Intent();
    intent.putExtra("pos", pos);
    setResult(resultCode, intent);
    finish();
  }
}
