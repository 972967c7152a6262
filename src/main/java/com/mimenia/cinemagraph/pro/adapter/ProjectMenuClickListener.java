/*
 * Opens a project row's options menu on click, carrying the adapter, the menu, the project and the
 * row holder so that ProjectMenuItemListener can act on exactly that row. The item listener is
 * attached again just before each show.
 */
package com.mimenia.cinemagraph.pro.adapter;

import android.view.View;
import android.widget.PopupMenu;

import com.mimenia.cinemagraph.pro.model.Project;

class ProjectMenuClickListener implements View.OnClickListener {
    final ProjectAdapter adapter;
    final PopupMenu menu;
    final Project project;
    final ProjectAdapter.ProjectViewHolder holder;

    ProjectMenuClickListener(ProjectAdapter adapter, PopupMenu menu, Project project, ProjectAdapter.ProjectViewHolder holder) {
        this.adapter = adapter;
        this.menu = menu;
        this.project = project;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        menu.setOnMenuItemClickListener(new ProjectMenuItemListener(this));
        menu.show();
    }
}
