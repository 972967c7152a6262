/*
 * Handles the options menu items for one project row, reaching the project, the row and the
 * adapter through the ProjectMenuClickListener that created it.
 */
package com.mimenia.cinemagraph.pro.adapter;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.mimenia.cinemagraph.pro.R;

class ProjectMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final ProjectMenuClickListener clickListener;

    ProjectMenuItemListener(ProjectMenuClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Delete removes the project from the store, then removes the same position from both
            // parallel lists so they stay aligned, then animates the row out.
            case R.id.action_delete:
                clickListener.project.deleteProjectById(clickListener.adapter.store, clickListener.project.getProjectId());
                clickListener.adapter.uris.remove(clickListener.holder.getAdapterPosition());
                clickListener.adapter.projects.remove(clickListener.holder.getAdapterPosition());
                clickListener.adapter.notifyItemRemoved(clickListener.holder.getAdapterPosition());
                return true;
            // Rename hides the name and options button and shows the edit area; Done in
            // ProjectAdapter reverses this.
            case R.id.action_rename:
                clickListener.holder.editLayout.setVisibility(View.VISIBLE);
                clickListener.holder.nameText.setVisibility(View.GONE);
                clickListener.holder.optionButton.setVisibility(View.GONE);
                // Done leaves the field unfocusable, so it is made focusable again first.
                clickListener.holder.nameEdit.setFocusableInTouchMode(true);
                clickListener.holder.nameEdit.requestFocus();
                return true;
            default:
                // Returning false leaves any other item id unhandled.
                return false;
        }
    }
}
