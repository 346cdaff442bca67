/*
 * Wraps one Record in a panel item backed by a RecordCoverView that is filled from the record as
 * soon as it is built. A tap pushes the player module with the record onto the module stack. A
 * long press shows a sheet with a single delete button, and the remote Center key shows a sheet
 * with open and delete buttons. Deletion goes through RecordRequest; success hides the sheet and
 * reloads the module, and failure is passed to the delegate. All of these paths use the inherited
 * delegate.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import ru.dalviza.sotalcloud.Menu.Assets.Record;
import ru.dalviza.sotalcloud.Menu.Controller.ModuleDelegate;
import ru.dalviza.sotalcloud.Menu.Controller.SheetButtonInfo;
import ru.dalviza.sotalcloud.Menu.Fabric.ModuleType;
import ru.dalviza.sotalcloud.Net.RecordRequest;
import ru.dalviza.sotalcloud.Utility.Data.Date.DateService;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class RecordCover extends PanelItem<RecordCoverView> {
	@NonNull
	private final Record record;

	public RecordCover(Context context, @NonNull Record record) {
		super(context, new RecordCoverView(context));
		this.record = record;
        this.view.setInfo(record);

		// Returning true consumes the long press, so Android does not also deliver a click for the
		// same touch.
		this.view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showDeleteMessage();
				return true;
			}
		});
	}
	
	@Override
	@Nullable
	public String markerValue() {
		// The marker text is the date of the record's start time, supplied by DateService for the
		// current context.
		return DateService.getDateValue(context, record.time.start);
	}

	@Override
	public void layoutMarker(boolean isLayoutMarker) {
		super.layoutMarker(isLayoutMarker);
		// The view reads this flag only in getMarginInset, so it must be set before the next
		// layout pass for the bottom margin to change.
		this.view.isLayoutMarker = isLayoutMarker;
	}

	@Override
	public void onTap() {
		delegate.addModule(ModuleType.Player, ModuleDelegate.StackType.Stack, record);
	}

	/**
	 * Builds a one-button confirmation sheet whose button label and title come from the current
	 * locale.
	 */
	private void showDeleteMessage() {
		LocaleService.Locale locale = LocaleService.shared.getCurrentLocale(context);
		SheetButtonInfo deleteInfo = new SheetButtonInfo(
				locale.value("records_delete_button"),
				new Runnable() { public void run() { delete(); } });
		delegate.showSheet(locale.value("records_sure_to_delete"), deleteInfo);
	}

	private void delete() {
		// On success the sheet is hidden and the module reloaded so the deleted record leaves the
		// list. On failure only the error is shown, and the sheet stays open.
		RecordRequest.deleteRecord(this.record).subscribe(
				new Action() { public void run() { delegate.hideSheet(); delegate.reloadModule(); } },
				new Consumer<Throwable>() { public void accept(@NonNull Throwable e) { delegate.showError(e); } }
		);
	}

	/**
	 * Offers both actions in one sheet. The open button reuses onTap, so it behaves exactly like a
	 * tap.
	 */
	private void chooseAction() {
		LocaleService.Locale locale = LocaleService.shared.getCurrentLocale(context);

		SheetButtonInfo openInfo = new SheetButtonInfo("Show record",
				new Runnable() { public void run() { onTap(); } });
		SheetButtonInfo deleteInfo = new SheetButtonInfo(
				locale.value("records_delete_button"),
				new Runnable() { public void run() { delete(); } });
		delegate.showSheet(locale.value("records_sure_to_delete"), openInfo, deleteInfo);
	}

	@Override
	public boolean handleRemoteKey(RemoteDeviceService.Key key, int code, KeyEvent event) {
		// Only the Center key is handled here; every other key falls through to the base item's
		// handling.
		if (key == RemoteDeviceService.Key.Center) {
			chooseAction();
			return true;
		}

		return super.handleRemoteKey(key, code, event);
	}
}
