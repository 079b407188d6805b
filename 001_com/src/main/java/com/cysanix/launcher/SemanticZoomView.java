package com.cysanix.launcher;

import com.cysanix.launcher.AppSectionHelper.AppSection;

import java.util.List;

/**
 * A zoomed-out drawer view that lists the drawer's index sections.
 */
public interface SemanticZoomView extends ZoomView {

	void setAppsSemanticZoomSections(List<AppSection> sections);
}
