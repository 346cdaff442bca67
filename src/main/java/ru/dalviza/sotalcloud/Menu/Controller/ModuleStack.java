/*
 * Keeps a stack of screen modules and moves between them with animations, placing each module's
 * view in a container chosen by its content type. setModule replaces the whole stack, addModule
 * pushes a module, and backToPreviousModule pops the top one and replays its animator inverted.
 * Each transition calls the module hooks in a set order: onShow, then onPause on the old module,
 * then onResume on the new module when the animator completes. After a hide completes, every
 * container is swept of views other than the current module's. While an animation runs, all three
 * navigation calls are ignored.
 */
package ru.dalviza.sotalcloud.Menu.Controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.dalviza.sotalcloud.Menu.Module.Module;

public class ModuleStack {
	/**
	 * Maps each content type to its container, and getType() picks the container for a module's
	 * view, so setContainer must be called for a type before any module of that type is shown.
	 */
	private final Map<Module.ContentType, ViewGroup> containerList = new HashMap<>();

	/**
	 * The top of the stack is the last element, and it holds the current module. Each entry keeps
	 * the animator that pushed it so that back navigation can invert it.
	 */
	private final ArrayList<StackInfo> stack = new ArrayList<>();
	/**
	 * Set in showModule and cleared only in the animator's complete handler. If an animator never
	 * completes, no further navigation happens.
	 */
	private boolean isAnimating = false;

	public void setContainer(Module.ContentType type, ViewGroup container) {
		containerList.put(type, container);
	}

	public void setModule(@NonNull Module module, @NonNull ModuleAnimator animator) {
		if (isAnimating) {
			return;
		}

		Module prevModule = getCurrentModule();

		// stop all modules in the stack except the shown one, which is stopped after its pause
		for (StackInfo info : stack) {
			if (info.module != prevModule) {
				info.module.onStop();
			}
		}
		stack.clear();
		stack.add(new StackInfo(module, animator));
		module.onShow();

		showModule(module, animator);
		// The old module is paused in removeModule and then stopped right away, without waiting
		// for its hide animation to end.
		removeModule(prevModule, animator);
		if (prevModule != null) {
			prevModule.onStop();
		}
	}

	public void addModule(@NonNull Module module, @NonNull ModuleAnimator animator) {
		if (isAnimating) {
			return;
		}

		Module prevModule = getCurrentModule();

		// The previous module stays in the stack, only paused, so backToPreviousModule can show it
		// again.
		stack.add(new StackInfo(module, animator));
		module.onShow();

		removeModule(prevModule, animator);
		showModule(module, animator);

	}

	public void backToPreviousModule() {
		if (!canReturnToPreviousModule() || isAnimating) {
			return;
		}

		// Read before the pop, because it becomes the current module once the top entry is
		// removed.
		Module prevModule = getPreviousModule();
		final StackInfo currentInfo = stack.get(stack.size() - 1);

		// Reverses the transition that pushed the current module, so the popped module leaves the
		// way it came in.
		ModuleAnimator animator = currentInfo.animator.invert();
		stack.remove(stack.size() - 1);

		// The popped module is stopped only after the animation completes, so it is never stopped
		// while still on screen.
		animator.addCompleteHandler(new Runnable() {
			@Override
			public void run() {
				currentInfo.module.onStop();
			}
		});

		removeModule(currentInfo.module, animator);
		showModule(prevModule, animator);
	}

	private void showModule(@NonNull final Module module, @NonNull ModuleAnimator animator) {
		isAnimating = true;
		animator.addCompleteHandler(new Runnable() {
			@Override
			public void run() {
				module.onResume();
				isAnimating = false;
			}
		});

		// Precondition: setContainer was called for this module's type.
		ViewGroup container = getModuleContainer(module);

		// у модуля может быть родитель, если он ранее отображался и не был очищен
		if (module.view.getParent() != null) {
			((ViewGroup) module.view.getParent()).removeView(module.view);
		}

		container.addView(module.view);

		animator.show(module);

	}

	private void removeModule(@Nullable final Module module, @NonNull ModuleAnimator animator) {
		if (module == null) {
			return;
		}

		module.onPause();
		animator.addCompleteHandler(new Runnable() {
			@Override
			public void run() {
				// Sweeps every container, not only the one that held the hidden module, leaving
				// only the current module's view.
				checkModuleContainer();
			}
		});

		animator.hide(module);
	}

	private ViewGroup getModuleContainer(@Nullable Module module) {
		if (module == null) {
			return null;
		}

		return containerList.get(module.getType());
	}

	public Module getCurrentModule() {
		if (stack.size() == 0) {
			return null;
		}
		return stack.get(stack.size() - 1).module;
	}

	public Module getPreviousModule() {
		if (stack.size() <= 1) {
			return null;
		}
		return stack.get(stack.size() - 2).module;
	}

	public boolean canReturnToPreviousModule() {
		return stack.size() > 1;
	}
	private void checkModuleContainer() {
		for (ViewGroup moduleContainer : containerList.values()) {
			checkModuleContainer(moduleContainer);
		}
	}

	private void checkModuleContainer(final ViewGroup moduleContainer) {
		final Module currentModule = getCurrentModule();

		final List<View> clearViewList = new ArrayList<>();

		// собираем все view контейнера, кроме view текущего модуля
		for (int i = 0; i < moduleContainer.getChildCount(); ++i) {
			View child = moduleContainer.getChildAt(i);
			// With an empty stack there is no current view, so every child is collected.
			if (currentModule == null || currentModule.view != child) {
				clearViewList.add(child);
			}
		}

		// удаляем их в следующем цикле отрисовки
		moduleContainer.post(new Runnable() {
			@Override
			public void run() {
				clearModuleContainer(moduleContainer, clearViewList);
			}
		});
	}

	private void clearModuleContainer(ViewGroup moduleContainer, List<View> clearViewList) {
		// очищаем остальные потомки
		for (View view : clearViewList) {
			moduleContainer.removeView(view);
		}
	}

	private class StackInfo {
		@NonNull final Module module;
		@NonNull final ModuleAnimator animator;

		StackInfo(@NonNull Module module, @NonNull ModuleAnimator animator) {
			this.module = module;
			this.animator = animator;
		}
	}
}
