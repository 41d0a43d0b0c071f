package com.zalsavo.asuic.UI;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Positions the child tagged card_drop_menu_items next to an anchor view, inside a root view that
 * covers the screen.
 */
public class card_drop_menu
{

    // Show Card Drop Menu
    // - card_drop_menu_view is card drop menu view
    // - anchor_view is the view the menu is shown next to
    // - relative_position is present at which point of anchor_view
    // - relative_gap_in_px is added gap between anchor_view and the menu
    // - Set parent view with tag "card_drop_menu_items"
    public static void show(View card_drop_menu_view, View anchor_view, String relative_position, float relative_gap_in_px)
    {

        // Hide Card Drop Menu View
        card_drop_menu_view.setVisibility(View.INVISIBLE);


        // Relative Details
        final float anchor_x = anchor_view.getX();
        // Anchor geometry is captured when show is called, not when the layout runs. getX and getY
        // are relative to the anchor's parent, while setX and setY below are relative to the
        // items' parent. Both parents must share one origin for the result to line up.
        final float anchor_y = anchor_view.getY();
        final int anchor_width = anchor_view.getWidth();
        final int anchor_height = anchor_view.getHeight();


        // View Tree Observer - View Finalized
        ViewTreeObserver viewTreeObserver = card_drop_menu_view.getViewTreeObserver();

        // View - Global Layout - View Finalized
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The menu is kept INVISIBLE until this pass, so it is laid out with a real size
            // before it is seen. The visibility check skips passes after positioning. The listener
            // is added on each show and removes itself once it has positioned the menu.
            @Override public void onGlobalLayout(){

                // Get Tag Named View
                // - Parent View With Tag Name - card_drop_menu_items
                View card_drop_menu_items = card_drop_menu_view.findViewWithTag("card_drop_menu_items");


                // On Touch Listener
                card_drop_menu_view.setOnTouchListener(new View.OnTouchListener() {

                    // A touch that reaches the root hides the menu and is consumed.
                    @Override public boolean onTouch(View view, MotionEvent motionEvent)
                    {
                        // Hide Card Drop Menu
                        card_drop_menu.hide(card_drop_menu_view);

                        // return
                        return true;
                    }
                });

                // Check if we have already positioned View
                if (!(card_drop_menu_view.getVisibility() == View.INVISIBLE)) { return; } // - Already Positioned.

                // Get View Width, Height
                int present_width = card_drop_menu_items.getWidth();
                // The size is read here, after layout. A view that was GONE before show would
                // report 0.
                int present_height = card_drop_menu_items.getHeight();


                // Target(Present) View x, y position
                float target_present_x = anchor_x;
                // If relative_position matches no case, the menu's top-left sits on the anchor's
                // top-left.
                float target_present_y = anchor_y;


                // Set Relative Position
                // - Relative Point View Position
                switch (relative_position)
                {
                    // Left edges line up, and the menu's bottom sits gap pixels above the anchor's
                    // top. With anchor y 100, height 60 and gap 18, y is 22.
                    case "TOP-LEFT": {
                        // X Position
                        target_present_x = anchor_x;

                        // Y Position
                        target_present_y = anchor_y;
                        target_present_y = target_present_y - present_height;
                        target_present_y = target_present_y - relative_gap_in_px;

                    }
                    break;

                    // Horizontally centred using integer halves. With an anchor 100 wide and a
                    // menu 41 wide, x is anchor_x + 50 - 20 = anchor_x + 30.
                    case "TOP-CENTER": {
                        // X Position
                        target_present_x = anchor_x;

                        // X Position - Centered/Equal No.of Pixels on both side
                        target_present_x = target_present_x + ((anchor_width / 2) - (present_width / 2));

                        // Y Position
                        target_present_y = anchor_y;
                        target_present_y = target_present_y - present_height;
                        target_present_y = target_present_y - relative_gap_in_px;

                    }
                    break;

                    // Right edges line up, and the menu sits above the anchor.
                    case "TOP-RIGHT": {
                        // X Position
                        target_present_x = anchor_x;

                        // X Position - Right most side
                        target_present_x = target_present_x + anchor_width;
                        target_present_x = target_present_x - present_width;

                        // Y Position
                        target_present_y = anchor_y;
                        target_present_y = target_present_y - present_height;
                        target_present_y = target_present_y - relative_gap_in_px;

                    }
                    break;

                    // The menu is to the left of the anchor by the gap, and vertically centred
                    // with integer halves.
                    case "LEFT-CENTER": {
                        // X Position
                        target_present_x = anchor_x;
                        target_present_x = target_present_x - present_width;
                        target_present_x = target_present_x - relative_gap_in_px;

                        // Y Position
                        target_present_y = anchor_y;
                        // Y Position - Centered/Equal No.of Pixels on both side
                        target_present_y = target_present_y + ((anchor_height / 2) - (present_height / 2));

                    }
                    break;

                    // To the left of the anchor, with the menu's bottom on the anchor's bottom, so
                    // it extends upward.
                    case "LEFT-TOP": {
                        // X Position
                        target_present_x = anchor_x;
                        target_present_x = target_present_x - present_width;
                        target_present_x = target_present_x - relative_gap_in_px;

                        // Y Position
                        target_present_y = anchor_y;
                        target_present_y = target_present_y - present_height;
                        target_present_y = target_present_y + anchor_height;

                    }
                    break;

                    // To the left of the anchor, with tops aligned, so it extends downward.
                    case "LEFT-BOTTOM": {

                        // X Position
                        target_present_x = anchor_x;
                        target_present_x = target_present_x - present_width;
                        target_present_x = target_present_x - relative_gap_in_px;

                        // Y Position
                        target_present_y = anchor_y;

                    }
                    break;

                    // To the right of the anchor by the gap, and vertically centred with integer
                    // halves.
                    case "RIGHT-CENTER": {

                        // X Position
                        target_present_x = anchor_x;
                        target_present_x = target_present_x + anchor_width;
                        target_present_x = target_present_x + relative_gap_in_px;

                        // Y Position
                        target_present_y = anchor_y;
                        target_present_y = target_present_y + ((anchor_height / 2) - (present_height / 2));
                    }
                    break;

                    // To the right of the anchor, with bottoms aligned, so it extends upward.
                    case "RIGHT-TOP": {

                        // X Position
                        target_present_x = anchor_x;
                        target_present_x = target_present_x + anchor_width;
                        target_present_x = target_present_x + relative_gap_in_px;

                        // Y Position
                        target_present_y = anchor_y;
                        target_present_y = target_present_y - present_height;
                        target_present_y = target_present_y + anchor_height;

                    }
                    break;

                    // To the right of the anchor, with tops aligned, so it extends downward.
                    case "RIGHT-BOTTOM": {

                        // X Position
                        target_present_x = anchor_x;
                        target_present_x = target_present_x + anchor_width;
                        target_present_x = target_present_x + relative_gap_in_px;

                        // Y Position
                        target_present_y = anchor_y;

                    }
                    break;

                    // Left edges line up, and the menu's top sits gap pixels below the anchor's
                    // bottom.
                    case "BOTTOM-LEFT": {

                        // X Position
                        target_present_x = anchor_x;

                        // Y Position
                        target_present_y = anchor_y;
                        target_present_y = target_present_y + anchor_height;
                        target_present_y = target_present_y + relative_gap_in_px;

                    }
                    break;

                    // Horizontally centred below the anchor, with the gap between them.
                    case "BOTTOM-CENTER": {

                        // X Position
                        target_present_x = anchor_x;
                        // X Position - Centered/Equal No.of Pixels on both side
                        target_present_x = target_present_x + ((anchor_width / 2) - (present_width / 2));

                        // Y Position
                        target_present_y = anchor_y;
                        target_present_y = target_present_y + anchor_height;
                        target_present_y = target_present_y + relative_gap_in_px;

                    }
                    break;

                    // Right edges line up, below the anchor. With anchor x 300, width 48 and menu
                    // width 200, x is 148. With anchor y 0, height 56 and gap 18, y is 74.
                    case "BOTTOM-RIGHT": {

                        // X Position
                        target_present_x = anchor_x;

                        // X Position - Right most side
                        target_present_x = target_present_x + anchor_width;
                        target_present_x = target_present_x - present_width;

                        // Y Position
                        target_present_y = anchor_y;
                        target_present_y = target_present_y + anchor_height;
                        target_present_y = target_present_y + relative_gap_in_px;
                    }
                    break;

                }


                // Left, Top View
                // - If view left or top is in negative set it to 0..., orelse view is not visible, at extreme left
                target_present_y = (target_present_y < 0) ? 0 : target_present_y;
                // Only negative positions are clamped to 0. A menu that runs past the right or
                // bottom edge is left as is.
                target_present_x = (target_present_x < 0) ? 0 : target_present_x;


                // Set View X, Y position
                card_drop_menu_items.setX(target_present_x);
                // Only the items child is moved. The root keeps covering the screen, so it can
                // catch outside touches.
                card_drop_menu_items.setY(target_present_y);

                // Show Card Drop MenuView
                card_drop_menu_view.setVisibility(View.VISIBLE);

                // Positioned - Remove Listener, next show positions with its own anchor
                card_drop_menu_view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }


    // Hide Card Drop Menu
    public static void hide(View card_drop_menu)
    {
        // Hide Card Drop Menu View
        card_drop_menu.setVisibility(View.GONE);
    }

}
