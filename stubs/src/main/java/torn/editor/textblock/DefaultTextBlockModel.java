// Stand-in for the maker's library class, written from its callers here.
package torn.editor.textblock;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Document;
import javax.swing.text.Element;

// Collapsible blocks (start line, end line, collapsed) of a document, built by a BlockBuilder.
public class DefaultTextBlockModel {
	public interface BlockBuilder {
		void updateModel(DefaultTextBlockModel model, ModelChanges changes, int changeStartLine, int changeEndLine);
	}

	public static class BasicBlockBuilder implements BlockBuilder {
		public void updateModel(DefaultTextBlockModel model, ModelChanges changes, int changeStartLine, int changeEndLine) {
			model.removeBlocks(changeStartLine, changeEndLine, changes);
			Element root = model.getDocument().getDefaultRootElement();
			for (int line = changeStartLine; line <= changeEndLine; line++) {
				int end = findBlockEndLine(root, line);
				if (end > line) model.addBlock(line, end, changes);
			}
		}

		protected int findBlockEndLine(Element root, int blockStartLine) {
			return -1;
		}
	}

	// The blocks removed and added by one update; a re-added block keeps its collapsed flag.
	public static class ModelChanges {
		final List<int[]> added = new ArrayList<>(), removed = new ArrayList<>();
	}

	private final BlockBuilder builder;
	private Document document;
	final ArrayList<int[]> blocks = new ArrayList<>(); // {start, end, collapsed}

	public DefaultTextBlockModel(BlockBuilder builder) {
		this.builder = builder;
	}

	public Document getDocument() { return document; }

	void setDocument(Document d) {
		document = d;
		blocks.clear();
	}

	public void addBlock(int start, int end, ModelChanges changes) {
		int[] b = { start, end, 0 };
		for (int[] r : changes.removed)
			if (r[0] == start && r[1] == end) b[2] = r[2];
		int i = 0;
		while (i < blocks.size() && blocks.get(i)[0] <= start) i++;
		blocks.add(i, b);
		changes.added.add(b);
	}

	public void removeBlocks(int fromLine, int toLine, ModelChanges changes) {
		for (int i = blocks.size() - 1; i >= 0; i--) {
			int[] b = blocks.get(i);
			if (b[0] >= fromLine && b[0] <= toLine) changes.removed.add(blocks.remove(i));
		}
	}

	void rebuild() {
		if (document != null) builder.updateModel(this, new ModelChanges(), 0, document.getDefaultRootElement().getElementCount() - 1);
	}

	// Lines after 'line' moved by delta; a block starting in removed lines goes with them.
	void shift(int line, int delta) {
		blocks.removeIf(b -> b[0] > line && b[0] <= line - delta);
		for (int[] b : blocks) {
			if (b[0] > line) b[0] += delta;
			if (b[1] > line) b[1] = Math.max(b[0], b[1] + delta);
		}
	}
}
