package pl.polidea.treeview;

/**
 * Small working replacement for the tree-view-list library (pl.polidea.treeview, not served), with
 * the customised API this app calls: thrown when a tree is built or used in a wrong way.
 */
public class TreeConfigurationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TreeConfigurationException(final String detailMessage) {
		super(detailMessage);
	}
}
