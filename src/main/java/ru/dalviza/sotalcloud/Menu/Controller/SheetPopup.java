/*
 * Shows a bottom sheet with a title and one button per SheetButtonInfo, dims the screen behind it
 * with a block view, and lets a remote control move a highlight across the buttons. show rebuilds
 * the buttons and expands the sheet. hide collapses it and fades the block out, and a button
 * click, the close action, a tap on the block or the Back key all call hide. The highlight index
 * counts the buttons from 0, and any index outside that range selects the close action.
 */
package ru.dalviza.sotalcloud.Menu.Controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;
import ru.dalviza.sotalcloud.Utility.Style.StyleService;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;
import ru.dalviza.sotalcloud.Utility.View.SimpleAnimationListener;

public class SheetPopup extends VisualElement {
	@NonNull private final BottomSheetBehavior bottomSheetBehavior;
	@NonNull private final View blockView;
	@NonNull private final ViewGroup buttonContainer;
	@NonNull private final View selectionView;
	/**
	 * Ranges from -1 to the button count. Both ends map to the close action in getSelectionButton.
	 */
	private int selectionIndex = 0;

	/**
	 * Set true by show and false by hide. It records state only and is not read in this class.
	 */
	public boolean isVisible = false;

	public SheetPopup(@NonNull Context context, @NonNull View view, @NonNull View blockView, @NonNull View selectionView) {
		super(context, view);
		this.blockView = blockView;
		this.selectionView = selectionView;
		this.buttonContainer = (ViewGroup) view.findViewById(R.id.sheet_button_container);

		bottomSheetBehavior = BottomSheetBehavior.from(view);
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

		bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {
				// The peek height is reset to 0 on every state change, so the collapsed state
				// leaves no part of the sheet visible.
				bottomSheetBehavior.setPeekHeight(0);
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) {
			}
		});


		view.findViewById(R.id.hide_sheet_action).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
	}

	@Override
	public void setStyle(@NonNull StyleService styleService) {
		super.setStyle(styleService);
		selectionView.setBackground(RemoteDeviceService.selectionBackground(styleService));
	}

	public void show(@NonNull String title, @NonNull SheetButtonInfo ...infos) {
		((TextView) view.findViewById(R.id.sheet_title)).setText(title);
		// Removes the buttons of the previous show, so they do not accumulate.
		buttonContainer.removeAllViews();
		for (SheetButtonInfo info : infos) {
			createButton(info);
		}

		selectionView.setVisibility(View.VISIBLE);
		// At -1 the highlight starts on the close action. The first Down key moves it to button 0.
		selectionIndex = -1;
		updateSelection();
		showSheetBlock();
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		isVisible = true;
	}

	private void createButton(@NonNull SheetButtonInfo info) {

		Button button = new Button(context);
		button.setTextColor(0xffaa0000);
		button.setTextSize(20);
		button.setBackground(null);
		button.setText(info.title);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				info.action.run();
			}
		});
		buttonContainer.addView(button);
		// Applied after addView, so the button fills the container's width.
		ViewService.changeViewSize(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
	}
	private void showSheetBlock() {
		blockView.setVisibility(View.VISIBLE);
		blockView.setAlpha(0f);
		// setListener(null) clears the listener that hide set on this view's animator, so the
		// fade-in does not end by making the block GONE.
		blockView.animate().alpha(1f).setDuration(400).setListener(null).start();
		// A tap on the dimmed area closes the sheet.
		blockView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
	}

	public void hide() {
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		// The block stays visible until the fade-out ends, then becomes GONE so it no longer
		// catches touches.
		blockView.animate().alpha(0f).setDuration(400).setListener(new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd() {
				blockView.setVisibility(View.GONE);
			}
		}).start();
		isVisible = false;
		selectionView.setVisibility(View.GONE);
	}

	@Override
	public boolean handleRemoteKey(RemoteDeviceService.Key key, int keyCode, KeyEvent event) {
		switch (key) {
			case Up:
				// Up from -1 or 0 lands on 0, so Up can never return to the close action at the
				// top.
				if (selectionIndex > 0) {
					selectionIndex--;
				} else {
					selectionIndex = 0;
				}
				updateSelection();
				break;

			case Down:
				// Down can step one past the last button. For example, with 3 buttons it goes 0,
				// 1, 2, then 3, which selects the close action, and it stops there.
				if (selectionIndex < buttonContainer.getChildCount()) {
					selectionIndex++;
					updateSelection();
				}
				break;

			case Center:
				// Clicks the highlighted button, which also hides the sheet, or the close action
				// when the index is out of range.
				getSelectionButton().callOnClick();
				break;

			case Back:
				hide();
				break;
		}

		// Every key is reported as handled, including keys with no case here, so none pass through
		// while this handler is called.
		return true;
	}

	private void updateSelection() {
		View button = getSelectionButton();
		int[] location = new int[]{0, 0};
		button.getLocationOnScreen(location);
		// Moves the highlight to the selected view's vertical screen position and height.
		selectionView.setTop(location[1]);
		selectionView.setBottom(location[1] + button.getHeight());
	}

	private View getSelectionButton() {
		if (selectionIndex >= 0 && selectionIndex < buttonContainer.getChildCount()) {
			return buttonContainer.getChildAt(selectionIndex);
		}
		return view.findViewById(R.id.hide_sheet_action);
	}
}
