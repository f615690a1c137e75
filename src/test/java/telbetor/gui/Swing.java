package telbetor.gui;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/** The event thread and the component tree, as the GUI tests use them. */
public final class Swing {

	/** Work for the event thread that gives nothing back. */
	public interface Task {
		void run() throws Exception;
	}

	/** Runs the work on the event thread; its failures are thrown here. */
	public static <T> T onEdt(Callable<T> work) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(work.call());
			} catch (Throwable t) {
				failure.set(t);
			}
		});
		if (failure.get() instanceof Error) {
			throw (Error) failure.get();
		}
		if (failure.get() != null) {
			throw (Exception) failure.get();
		}
		return result.get();
	}

	public static void onEdt(Task task) throws Exception {
		onEdt(() -> {
			task.run();
			return null;
		});
	}

	/** The first component of the type under c, depth first, or null. */
	public static <T> T find(Container c, Class<T> type) {
		List<T> found = all(c, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Every component of the type under c, depth first. */
	public static <T> List<T> all(Container c, Class<T> type) {
		List<T> out = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				out.add(type.cast(child));
			}
			if (child instanceof Container) {
				out.addAll(all((Container) child, type));
			}
		}
		return out;
	}
}
