// Stand-in for DynamicGrid's org.askerov.dynamicgrid.DynamicGridView: a GridView whose items can be
// moved by drag and drop while edit mode is enabled (setEditModeEnabled; off by default): a long press
// on an item picks it up, the item's view follows the finger, and lifting the finger over another
// cell moves the item there (BaseDynamicGridAdapter.reorderItems). Undo of moves is not kept by this
// stand-in; setUndoSupportEnabled only records the setting.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class DynamicGridView extends GridView {
    private boolean editModeEnabled;
    private boolean undoSupportEnabled;
    private int dragPosition = INVALID_POSITION;
    private View dragView;
    private float downX;
    private float downY;

    public DynamicGridView(Context context) {
        super(context);
        init();
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!editModeEnabled) {
                    return false;
                }
                dragPosition = position;
                dragView = view;
                dragView.setAlpha(0.7f);
                return true;
            }
        });
    }

    public void setEditModeEnabled(boolean enabled) {
        editModeEnabled = enabled;
        if (!enabled) {
            endDrag();
        }
    }

    public void setUndoSupportEnabled(boolean enabled) {
        undoSupportEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        if (dragView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragView.setTranslationX(event.getX() - downX);
                dragView.setTranslationY(event.getY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
                int from = dragPosition;
                int to = pointToPosition((int) event.getX(), (int) event.getY());
                endDrag();
                ListAdapter adapter = getAdapter();
                if (to != INVALID_POSITION && to != from && adapter instanceof BaseDynamicGridAdapter) {
                    ((BaseDynamicGridAdapter) adapter).reorderItems(from, to);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    /** Puts the picked-up view back and resets the grid's own touch handling, which saw only the press. */
    private void endDrag() {
        if (dragView == null) {
            return;
        }
        dragView.setTranslationX(0f);
        dragView.setTranslationY(0f);
        dragView.setAlpha(1f);
        dragView = null;
        dragPosition = INVALID_POSITION;
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }
}
