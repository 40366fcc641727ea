package com.brinono.draglayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A drawer of two children from XML: first the menu, lying behind, then the main content on top.
 * open() moves the content aside to uncover the menu, close() moves it back. While open, a tap on
 * the uncovered part of the content closes the drawer.
 */
public class DragLayout extends FrameLayout {

    /**
     * Share of the width the content moves aside when open.
     */
    private static final float RANGE = 0.7f;

    private DragListener dragListener;
    private boolean opened = false;

    /**
     * What the owner hears of the drawer: the drag value runs from 0 (closed) to 1 (open).
     */
    public interface DragListener {
        void onOpen();

        void onClose();

        void onDrag(float percent);
    }

    public DragLayout(Context context) {
        super(context);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The menu is hidden while closed, so it neither shows through nor takes touches.
        View menu = getMenu();
        if (menu != null) {
            menu.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Keeps the content aside at the new width, e.g. after a rotation.
        View content = getContent();
        if (content != null) {
            content.setTranslationX(opened ? getRange() : 0);
        }
    }

    public void open() {
        View menu = getMenu();
        View content = getContent();
        if (menu == null || content == null) {
            return;
        }
        opened = true;
        menu.setVisibility(View.VISIBLE);
        content.setTranslationX(getRange());
        if (dragListener != null) {
            dragListener.onDrag(1f);
            dragListener.onOpen();
        }
    }

    public void close() {
        View menu = getMenu();
        View content = getContent();
        if (menu == null || content == null) {
            return;
        }
        opened = false;
        content.setTranslationX(0);
        menu.setVisibility(View.INVISIBLE);
        if (dragListener != null) {
            dragListener.onDrag(0f);
            dragListener.onClose();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While open, touches on the moved content belong to the drawer, not to the content.
        return (opened && isOnContent(ev)) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (opened && isOnContent(event)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                close();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOnContent(MotionEvent event) {
        return event.getX() >= getRange();
    }

    private float getRange() {
        return getWidth() * RANGE;
    }

    private View getMenu() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View getContent() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }
}
