package com.ellaza.android.launcher;

import android.os.Handler;
import android.os.Message;

/**
 * MLauncher's long press. The message (what 0, touch point in arg1 and arg2) arrives 350 ms after
 * the touch landed, unless a move or the lift removed it first. A press on a cell puts the pages
 * into edit mode and starts dragging that cell.
 */
final class LongPressHandler extends Handler {

	private final MLauncher launcher;

	LongPressHandler(MLauncher launcher) {
		this.launcher = launcher;
	}

	@Override
	public void handleMessage(Message msg) {
		// A press that landed on a running page scroll moves the pages, not a cell.
		if (msg.what != 0 || launcher.scrollState != 0) {
			return;
		}
		boolean wasEditing = launcher.isEditMode();
		if (launcher.performLongPress(msg.arg1, msg.arg2)) {
			launcher.dragging = true;
			if (launcher.vibrator != null) {
				launcher.vibrator.vibrate(50);
			}
			if (!wasEditing && launcher.editModeListener != null) {
				launcher.editModeListener.onEditModeChanged(true);
			}
			launcher.invalidate();
		}
	}
}
