/*
 * Lays out a split pane: the left side holds a toolbar of three zoom buttons above a list, and the
 * right side shows HTML. Calling addGraph puts a ReachabilityGraph in a scroll pane on the left
 * and stores it, and from then on the buttons scale that graph. Before that call the zoom handlers
 * do nothing. Calling setHtml fills the right side on its own.
 */
package org.welletor.pet.plugins.plugins.CoverabilityTree;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

public class GraphPanel extends javax.swing.JPanel {

	private static final long serialVersionUID = 1698012031699712505L;
	private ReachabilityGraph graph;
	private JButton jButton1;
	private JButton jButton2;
	private JButton jButton3;
	private JEditorPane jEditorPane1;
	private JList jList1;
	private JPanel jPanel1;
	private JSplitPane jSplitPane1;
	private JToolBar jToolBar1;

	public GraphPanel() {
		super();

		initComponents();
	}

	private void initComponents() {
		jSplitPane1 = new JSplitPane();
		// The text/html content type makes strings passed to setHtml render as HTML rather than
		// plain text.
		jEditorPane1 = new JEditorPane("text/html", "");
		jPanel1 = new JPanel();
		jToolBar1 = new JToolBar();
		jButton1 = new JButton();
		jButton2 = new JButton();
		jButton3 = new JButton();
		jList1 = new JList();

		setLayout(new GridLayout());

		jSplitPane1.setRightComponent(jEditorPane1);

		jPanel1.setLayout(new BorderLayout());

		jToolBar1.setFloatable(false);

		jButton1.setIcon(new ImageIcon(getClass().getResource(
				"/org/welletor/pet/gui/images/zoom_in.gif")));
		jButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});
		jToolBar1.add(jButton1);

		jButton2.setIcon(new ImageIcon(getClass().getResource(
				"/org/welletor/pet/gui/images/zoom_out.gif")));
		jButton2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton2ActionPerformed(evt);
			}
		});
		jToolBar1.add(jButton2);

		jButton3.setIcon(new ImageIcon(getClass().getResource(
				"/org/welletor/pet/gui/images/zoom_reset.gif")));
		jButton3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton3ActionPerformed(evt);
			}
		});
		jToolBar1.add(jButton3);

		jPanel1.add(jToolBar1, BorderLayout.NORTH);
		jPanel1.add(jList1, java.awt.BorderLayout.CENTER);

		jSplitPane1.setLeftComponent(jPanel1);

		this.add(jSplitPane1);

	}

	private void jButton3ActionPerformed(ActionEvent evt) {
		zoomReset();
	}

	private void jButton2ActionPerformed(ActionEvent evt) {
		zoomOut();
	}

	private void jButton1ActionPerformed(ActionEvent evt) {
		zoomIn();
	}

	/**
	 * Keeps the graph for the zoom handlers. With no constraint, BorderLayout puts the scroll pane
	 * in the center, so the scroll pane, not the list, is laid out there; a later call takes over
	 * the center the same way and replaces the stored graph.
	 */
	public void addGraph(ReachabilityGraph theGraph) {
		graph = theGraph;
		JScrollPane scrollGraph = new JScrollPane();
		scrollGraph.setViewportView(theGraph);
		jPanel1.add(scrollGraph);
	}

	public void setHtml(String theHtml) {
		jEditorPane1.setText(theHtml);
		// Moves the caret to the start so the view opens at the top of the new text rather than at
		// its end.
		jEditorPane1.setCaretPosition(0);
	}

	private void zoomIn() {
		// The 8.0 check runs before multiplying, so the scale can pass it once: 7.5 becomes 9.0,
		// and after that zoom-in is ignored.
		if (graph != null && graph.getScale() < 8.0) {
			graph.setScale(graph.getScale() * 1.2);
			// Scrolls the selected cell back into view, since rescaling can move it out of the
			// visible area.
			if (graph.getSelectionCell() != null) {
				graph.scrollCellToVisible(graph.getSelectionCell());
			}
		}
	}

	private void zoomOut() {
		if (graph != null) {
			graph.setScale(graph.getScale() / 1.2);
			if (graph.getSelectionCell() != null) {
				graph.scrollCellToVisible(graph.getSelectionCell());
			}
		}
	}

	private void zoomReset() {
		if (graph != null) {
			graph.setScale(1.0);
		}
	}

}
