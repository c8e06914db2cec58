/*
 * Holds one shared selection list, with the most recent object first and each object listed once.
 */
package melrorio.Commun;

import java.util.ArrayList;
import java.util.List;

/**
 * The objects selected in the view, the most recent first.
 */
public class GroupSelection {
	private static final GroupSelection instance = new GroupSelection();

	private final List<Object> selection = new ArrayList<>();

	public static GroupSelection getInstance() {
		return instance;
	}

	public void add(Object object) {
		// Removing first and then inserting at the front moves an existing entry instead of
		// duplicating it: [a, b] followed by add(b) gives [b, a].
		selection.remove(object);
		selection.add(0, object);
	}

	public Object getFirstElement() {
		return selection.isEmpty() ? null : selection.get(0);
	}

	public void clear() {
		selection.clear();
	}
}
