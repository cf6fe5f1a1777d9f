package org.welletor.pet.plugins.plugins.Liveness;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.tree.TreeNode;

import org.welletor.pet.petrinet.PetriNet;
import org.welletor.pet.petrinet.PetriNetMarking;
import org.welletor.pet.petrinet.Transition;
import org.welletor.pet.plugins.common.CoverabilityTree;
import org.welletor.pet.plugins.common.ExtendedNetMarking;

/**
 * <p>Title: DeterminateNet.java</p>
 * <p>Description: A class to determinate if a net is bounded or unbounded </p>
 *
 */

public class DeterminateNet {
    TreeNode node;
    /**
     * Stays true unless some node of the coverability tree has a place marked "w"; LivenessPlugin
     * reads it to choose the bounded or the unbounded analysis.
     */
    public boolean limitata = true;

    /** tabella che rappresenta le transizioni */
    private Hashtable transList = new Hashtable();
    /**
     * Maps each label "Tk" back to the transition name; this is the table getTransList returns.
     */
    private Hashtable transListInverse = new Hashtable();
    private PetriNet net = null;
    private Transition[] transitions = null;
    private Set seenMarkings = new HashSet();
    DefaultListModel seenList = new DefaultListModel();

    /**Costruttore
     * @param net rete da analizzare
     */
    public DeterminateNet(PetriNet net) {
        this.net = net;
        transitions = this.net.getTransitions();
        int conta = 0;
        // Transitions are labelled T1, T2, ... in array order; transList maps name to label and
        // transListInverse maps label to name.
        for (int i = 0; i < transitions.length; i++) {
            conta++;
            if (!transList.containsKey(transitions[i].getName())) {
                transList.put(transitions[i].getName(), "T" + conta);
            }
            if (!transListInverse.containsKey("T" + conta)) {
                transListInverse.put("T" + conta, transitions[i].getName());
            }
        }
        // The coverability tree is built from the net's current marking and walked from its root,
        // which fills hashGraf, hashLiveness, mark and nodi. The walk fires transitions, so the
        // marking is put back afterwards.
        PetriNetMarking iniziale = this.net.getNetMarking();
        seenMarkings.clear();
//se la rete ha piazze
            if (this.net.getPlaces().length > 0)
                seenMarkings.add(this.net.getNetMarking());
            //costruisco la coverability tree
            CoverabilityTree ct = new CoverabilityTree(this.net);
            //reperisco il nodo root
            createPath((TreeNode) ct.getTree().getRoot());
            this.net.setNetMarking(iniziale);


    }

    /**
     * Depth-first walk of the coverability tree. Each parent-child edge is recorded before
     * descending, so a parent gets its "M" label before any of its descendants; when the root has
     * a child, the root is M0.
     */
    private void createPath(TreeNode nodo) {
        ExtendedNetMarking mMadre = (ExtendedNetMarking) nodo;
        for (int i = 0; i < mMadre.getMarking().length; i++) {
            // A "w" entry, ignoring surrounding spaces, marks an unbounded place.
            if (mMadre.getMarking()[i].trim().equals("w")) {
                limitata = false;
            }
        }
        if (nodo.getChildCount() >= 0) {
            for (Enumeration e = nodo.children(); e.hasMoreElements(); ) {
                TreeNode n = (TreeNode) e.nextElement();
                ExtendedNetMarking mFiglio = (ExtendedNetMarking) n;
                createHashPath(mMadre, mFiglio);
                createPath(n);
            }
        }
    }

    /** Hashtable che rappresenta i possibili percorsi di marcature:
     * chiave la marcatura di partenza, valori transizione e marcatura di arrivo
     */
    private Hashtable hashGraf = new Hashtable();
    private Hashtable hashMark = new Hashtable();
    /**
     * Keyed by the label of the fired transition; each entry "Mj ->Tm" names a transition Tm
     * enabled in a marking Mj that this transition reaches.
     */
    private Hashtable hashLiveness = new Hashtable();

    public Hashtable getHashGraf() {
        return hashGraf;
    }

    public Hashtable getTransList() {
        return transListInverse;
    }

    public Hashtable getHashGrafLiveness() {
        return hashLiveness;
    }

    /**
     * Highest marking index used as an edge target, not a count: with markings M0 to M4 it returns
     * 4.
     */
    public int getNodi() {
        return nodi;
    }

    public Vector getMark() {
        return mark;
    }

    private int nodi = 0;
    private Vector mark = new Vector();

    /** setta l'HashMap  per il grafo principale
     * @param marCorrente rappresentazione stringa della marcatura iniziale
     * @param marNew rappresentazione stringa della marcatura finale
     * @param trans stringa transizione fra le due
     */
    private void setHashGraf(String marCorrente, String marNew, String trans) {
        Vector nuovovettore = (Vector) hashGraf.get(marCorrente);
        if (nuovovettore == null)nuovovettore = new Vector();
        // Edges are stored under the source label as "Tk ->Mj", e.g. "T2 ->M3".
        nuovovettore.addElement( (String) transList.get(trans) +
                                " ->" + marNew);
        hashGraf.put(marCorrente, nuovovettore);

        // marNew is "M" plus an index, so "M3" gives 3.
        int valore = Integer.parseInt(marNew.substring(1));
        if (valore > nodi) {
            nodi = valore;
        }

    }


    /** setta l'HashMap  per il grafo di liveness
     * @param marCorrente rappresentazione stringa della marcatura iniziale
     * @param marNew rappresentazione stringa della marcatura finale
     * @param trans stringa transizione fra le due
     * @param m marcatura raggiunta
     */
    private void setHashGrafLiveness(String marCorrente, String marNew, String trans, PetriNetMarking m) {
        Vector temp = new Vector();
        Vector nuovovettore1 = (Vector) hashLiveness.get(transList.get(trans));
        if (nuovovettore1 == null)nuovovettore1 = new Vector();

        temp = new Vector();
        temp = transAssociate(m);
        if (temp != null && temp.size() > 0) {
            for (int i = 0; i < temp.size(); i++) {
                nuovovettore1.addElement(marNew + " ->" + (String) transList.get(temp.elementAt(i)));
            }
        }
        hashLiveness.put(transList.get(trans), nuovovettore1);

    }

    /** associa a una determinata marcatura le transizioni abilitate
     * nella marcatura di riferimento
     * @param m informazioni sulla marcatura
     * @return vettore di transizioni abilitate
     */
    private Vector transAssociate(PetriNetMarking m) {

        Vector ret = new Vector();
        for (int i = 0; i < transitions.length; i++) {
            // The marking is reset before every test because firing changes the net's marking. The
            // net is left in the marking produced by the last enabled transition, and the
            // constructor restores the initial one.
            net.setNetMarking(m);
            Transition trans = transitions[i];
            //se è attiva
            if (net.isActive(trans)) {
                //allora la scatto
                net.fireTransition(trans);
                //prendo la nuova marcatura
                net.getNetMarking();
                ret.addElement(trans.getName());
            }
        }
        return ret;
    }



/** crea un percorso di marcature, prendendo in input due netmarking
 * @param myfirst marcatura padre
 * @param myson marcatura figlio
 */
private void createHashPath(ExtendedNetMarking myfirst, ExtendedNetMarking myson) {
    //calcolo la stringa associata al padre
    String first = "";
    // Place values are joined, each followed by a space, e.g. 1, 0, w gives "1 0 w "; this string
    // identifies the marking in mark.
    for (int i = 0; i < myfirst.getMarking().length; i++) {
        first = first + String.valueOf(myfirst.getMarking()[i]) + " ";
    }

    //calcolo la stringa associata al figlio
    String second = "";
    for (int i = 0; i < myson.getMarking().length; i++) {
        second = second + String.valueOf(myson.getMarking()[i]) + " ";
    }

    String uscente = "";
    String entrante = "";


    boolean efirst = false;
    boolean esecond = false;
        if (mark != null) {
            // A marking's label is its position in mark, in first-seen order, so equal markings
            // met in different tree nodes share one label.
            for (int i = 0; i < mark.size(); i++) {
                if (((String) mark.elementAt(i)).equals(first)) {
                    efirst = true;
                    uscente = "M" + i;
                }
                if (((String) mark.elementAt(i)).equals(second)) {
                    entrante = "M" + i;
                    esecond = true;
                }

            }
        }
        int temp = 0;
        //se non è una marcatura gia esistente l'inserisco
        if (efirst == false) {
            mark.addElement(first);
            temp = mark.size() - 1;
            uscente = "M" + temp;
            // A child equal to the new father (a self-loop) is that same marking.
            if (second.equals(first)) { esecond = true; entrante = uscente; }
        }

        if (esecond == false) {
            mark.addElement(second);
            temp = mark.size() - 1;
            entrante = "M" + temp;
        }

        setHashGraf(uscente,entrante,myson.getTransition());
        setHashGrafLiveness(uscente,entrante,myson.getTransition(),myson.getPetriNetMarking());
    }



}
