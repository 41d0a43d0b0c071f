package com.zalsavo.asuic.UI;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

// - Pass Root View which need to show or hide on call
// - Requires Modal View Tags Set
//      # modal_close - Close Modal View Element
//      # modal_card - Holds All Modal Content, Of Given Modal Root View
// - Set To Match Parent, Parent is Root View, Where all content is there, like Main Content of Screen
public class modal
{
    /**
     * Root view that show and hide toggle. It is expected to match its parent.
     */
    View modal;

    // Initialize Modal Controls, Set Tags Based On Controls Requirement
    public modal(View modal_view_root)
    {
        // > Modal View Root
        this.modal = modal_view_root;


        // Modal Close Button
        View modal_close_btn = modal_view_root.findViewWithTag("modal_close");

        // On Click Listener
        if (modal_close_btn != null)
        {
            // On Click Listener
            modal_close_btn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) { hide(); }
            });
        }


        // On Touch Listener - Modal Root View To Act on Touch Outside ContentCard
        // - When Modal Content Card is clicked, or touched, check if we have touched it,
        // - We then do not consume the Touch Event
        modal_view_root.setOnTouchListener(new View.OnTouchListener() {
            // This listener is on the root, so it sees only touches that no child consumed first.
            @Override public boolean onTouch(View view, MotionEvent motionEvent) {

                // DOWN is consumed so that the rest of the gesture, including UP, is delivered
                // here.
                switch (motionEvent.getAction()) {

                    // ACTION - DOWN - Consume it, so that the UP of this touch comes here too
                    case MotionEvent.ACTION_DOWN: return true;

                    // ACTION - UP
                    case MotionEvent.ACTION_UP:

                        // Modal Content Card View
                        Rect modal_content_card_hit_rect = new Rect();
                        // A view tagged modal_card is required; it is looked up on every release.
                        // getHitRect is in the card's parent coordinates and the event in the
                        // root's, so the test holds only when the card is a direct child of the
                        // root. Returning false after hide does not pass the release to views
                        // underneath, because the gesture already belongs to this view from DOWN.
                        View modal_content_card = modal.findViewWithTag("modal_card");

                        // On Touch - Hit Test
                        modal_content_card.getHitRect(modal_content_card_hit_rect);


                        // Check if we touched content card, Match Modal Content Card Hit Rect Bounds, if Yes:
                        // - Then we Consume This Event so that it do-not go below to other views
                        if (modal_content_card_hit_rect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) { return true; }

                        // Else - Hide Modal, and do not consume this event,
                        // Because we touched outside modal content card
                        else { hide(); return false; }

                }

                // Else, return false not to consume this event
                return false;
            }
        });
    }


    // Show Modal View
    public void show() { this.modal.setVisibility(View.VISIBLE); }


    // Hide Modal View
    public void hide() { this.modal.setVisibility(View.GONE); }

}
