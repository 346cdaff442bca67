package ru.dalviza.sotalcloud.Menu.Controller;

import android.support.annotation.NonNull;

/**
 * Label and click action for one sheet button. SheetPopup hides the sheet before it runs the
 * action.
 */
public class SheetButtonInfo {
	@NonNull public String title;
	@NonNull public Runnable action;

	public SheetButtonInfo(@NonNull String title, @NonNull Runnable action) {
		this.title = title;
		this.action = action;
	}
}
