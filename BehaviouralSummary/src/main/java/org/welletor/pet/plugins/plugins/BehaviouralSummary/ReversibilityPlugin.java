package org.welletor.pet.plugins.plugins.BehaviouralSummary;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.swing.JPanel;

import org.welletor.pet.plugins.AbstractPlugin;

/**
 * Tells whether the initial marking M0 can be reached back from every reachable marking, on the
 * marking graph built by DeterminateNet. Used by the summary only, so it registers nowhere and
 * shows no results of its own.
 */
public class ReversibilityPlugin extends AbstractPlugin {

    /**
     * 0 = not reversible, 1 = reversible, 2 = cannot compute (unbounded net).
     */
    private int reversible = 0;

    public String getCategory() {return "Behavioural Analysis";}

    public String getDescription() { return "Reversibility"; }

    public String getName() { return "Reversibility"; }

    public String getInfo() { return "<p>Tells whether the initial marking can be reached back from every reachable marking.</p>"; }

    public void renderOptions(JPanel o) {
    }

    public void renderResults() {
    }

    public void exportResults() {
    }

    public void exportHtml() {
    }

    public void stop() {
        doc.getNet().setShowUpdate(true);
    }

    /**
     * The analysis fires transitions on the document's net. DeterminateNet puts the marking back,
     * and the changed flag and blocked state are restored here.
     */
    public void run() {
        boolean wasChanged = doc.hasChanged();
        doc.getNet().setBlocked(true);

        DeterminateNet dN = new DeterminateNet(doc.getNet());
        if (!dN.limitata)
            reversible = 2;
        else
            reversible = reachesM0(dN.getHashGraf()) ? 1 : 0;

        doc.setChanged(wasChanged);
        doc.getNet().setBlocked(false);
        progress = 100;
        status = "Done";
        updateProgress();
    }

    /**
     * graf maps "Mi" to its edges "Tk ->Mj". Walks the edges backwards from M0 and checks that
     * every marking met in the graph was reached.
     */
    private boolean reachesM0(Hashtable graf) {
        Hashtable predecessors = new Hashtable();
        Set markings = new HashSet();
        markings.add("M0");
        for (Enumeration e = graf.keys(); e.hasMoreElements();) {
            String from = (String) e.nextElement();
            markings.add(from);
            Vector edges = (Vector) graf.get(from);
            for (int i = 0; i < edges.size(); i++) {
                String edge = (String) edges.elementAt(i);
                String to = edge.substring(edge.indexOf("->") + 2).trim();
                markings.add(to);
                Vector from2 = (Vector) predecessors.get(to);
                if (from2 == null)
                    predecessors.put(to, from2 = new Vector());
                from2.add(from);
            }
        }
        Set reaching = new HashSet();
        Vector open = new Vector();
        open.add("M0");
        reaching.add("M0");
        while (!open.isEmpty()) {
            Vector from = (Vector) predecessors.get(open.remove(open.size() - 1));
            if (from != null)
                for (int i = 0; i < from.size(); i++)
                    if (reaching.add(from.elementAt(i)))
                        open.add(from.elementAt(i));
        }
        return reaching.containsAll(markings);
    }

    public int isReversible() {
        return reversible;
    }
}
