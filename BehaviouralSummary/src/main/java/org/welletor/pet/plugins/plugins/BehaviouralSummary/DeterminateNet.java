/*
 * Walks the coverability tree of a Petri net and turns it into labelled lookup tables. Transitions
 * get labels T1..Tn in array order. Each distinct marking gets a label Mi by its position in
 * marck, in the order the walk first meets it. For each tree edge, createHashPath records the step
 * from parent to child in hashGraf. It also records in hashLiveness which transitions are enabled
 * at the child, keyed by the transition that led there. The constructor does all the work and then
 * puts back the net's starting marking. The getters return the tables themselves.
 */
package org.welletor.pet.plugins.plugins.BehaviouralSummary;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.welletor.pet.petrinet.PetriNet;
import org.welletor.pet.petrinet.PetriNetMarking;
import org.welletor.pet.petrinet.Transition;
import org.welletor.pet.plugins.common.CoverabilityTree;
import org.welletor.pet.plugins.common.ExtendedNetMarking;

public class DeterminateNet {

    TreeNode node;

    /**
     * Becomes false once any marking in the tree has an entry equal to w after trimming; otherwise
     * it stays true.
     */
    public boolean limitata=true;

    /**
     * Maps a source marking label (Mi) to a Vector of edges written as "Tj ->Mk".
     */
    private Hashtable hashGraf = new Hashtable();
    
    private Hashtable hashMark = new Hashtable();
    /**
     * Maps the label of the transition that produced a child marking to a Vector of "Mk ->Tj"
     * entries, one for each transition enabled at that child.
     */
    private Hashtable hashLiveness = new Hashtable();
    
    /**
     * Transition name to its Tj label, and the reverse below.
     */
    private Hashtable transList = new Hashtable();
    private Hashtable transListInverse = new Hashtable();
    
    private PetriNet net = null;
    private Transition[] transitions = null;
    
    /**
     * Highest Mi index that has appeared as an edge target; it stays 0 when the tree has no edges.
     */
    private int nodi = 0;
    /**
     * Distinct markings as space-terminated strings; an entry's index is its Mi number.
     */
    private Vector marck = new Vector();
    private Set  seenMarkings=new HashSet();
    DefaultListModel seenList = new DefaultListModel();


    public DeterminateNet(PetriNet net)
    {
            this.net =net;

            transitions=this.net.getTransitions();
            // j is raised before it is used, so labels start at T1. A repeated name keeps its
            // first label in transList, while the inverse gets every label. For names a, b, a,
            // transList holds a to T1 and b to T2, and the inverse holds T1 to a, T2 to b and T3
            // to a.
            int j=0;
            for(int k=0;k<transitions.length;k++)
		{
                        j++;
                
			if (!transList.containsKey(transitions[k].getName())) transList.put( transitions[k].getName(), "T"+j);

			if (!transListInverse.containsKey(("T"+j))) transListInverse.put( "T"+j, transitions[k].getName());
		}


            // Walking the tree fires transitions, so the marking is put back afterwards.
            PetriNetMarking initial = this.net.getNetMarking();
            seenMarkings.clear();
            if (this.net.getPlaces().length>0){
                   seenMarkings.add(this.net.getNetMarking());
            }

            CoverabilityTree ctree = new CoverabilityTree(this.net);
            
            DefaultTreeModel newTree = ctree.getTree();
            
            // Filling the tables fires transitions (through transAssociate), which leaves the net
            // in whatever marking the last test set; that is why the saved marking is put back
            // right after.
            createPath((TreeNode)newTree.getRoot());
            this.net.setNetMarking(initial);

        }

    /**
     * Preorder walk: each parent-to-child edge is recorded before the walk descends into the
     * child, so Mi numbers follow the order in which markings are first met.
     */
    private void createPath(TreeNode son){
            ExtendedNetMarking s=(ExtendedNetMarking)son;

            for (int i=0;i<s.getMarking().length;i++)
                    if (s.getMarking()[i].trim().equals("w")) {
                            limitata = false;
                    }

            if (son.getChildCount()>=0){
 
                    for(Enumeration e=son.children();e.hasMoreElements();){

                            TreeNode son2 = (TreeNode)e.nextElement();
                            ExtendedNetMarking nextTemp=(ExtendedNetMarking)son2;

                            createHashPath(s,nextTemp);

                            createPath(son2);
                    }
            }
    }
    
    public Hashtable getHashGraf(){
            return this.hashGraf;
    }

    /**
     * Returns the label-to-name direction, not the name-to-label table.
     */
    public Hashtable getTransList(){
            return this.transListInverse;
    }

    public Hashtable getHashGrafLiveness(){
            return this.hashLiveness;
    }

    public int getNodi(){
    	return this.nodi;
    }

    public Vector getMark(){
            return marck;
    }

    /**
     * oval is a label such as M3. The digits after the M give 3, which raises nodi if it is larger
     * than the current value.
     */
    private void setHashGraf(String okey,String oval,String key){

            Vector myVector = (Vector)hashGraf.get(okey);

            if (myVector == null) myVector = new Vector();
            myVector.addElement("" + transList.get(key) +" ->"+ oval);

            hashGraf.put(okey, myVector);

            int jo=Integer.parseInt(oval.substring(1));

            if (jo>nodi) nodi=jo;
    }

    /**
     * Adds to the transition's existing Vector rather than replacing it, so a transition reaching
     * several children gathers the entries of all of them.
     */
    private void setHashGrafLiveness(String okey, String oval, String key, PetriNetMarking tv2) {

            Vector p2 = new Vector();

            Vector myVector = (Vector)hashLiveness.get(transList.get(key));

            if (myVector == null) myVector = new Vector();

            p2 = transAssociate(tv2);

            if (p2!=null && p2.size()>0){
                    for (int i =0;i<p2.size();i++){
                            myVector.addElement(oval+" ->"+transList.get(p2.elementAt(i)));
                    }
            }

            hashLiveness.put(transList.get(key),myVector);
    }

    /**
     * Every transition is tested against tv2 afresh, because firing changes the marking. The names
     * of those enabled at tv2 are returned in array order, and the net is left in the marking set
     * by the last test.
     */
    private Vector transAssociate(PetriNetMarking tv2) {

            Vector Ids=new Vector();

            for (int i=0;i<transitions.length;i++){
                    net.setNetMarking(tv2);

                    Transition t=this.transitions[i];
                    if(net.isActive(t) ){
                            net.fireTransition(t);
                            net.getNetMarking();
                            Ids.addElement(t.getName());
                        }
            }
            return Ids;
    }

    /**
     * Markings are identified by their entry strings, each followed by a space, and a marking's
     * index in marck gives its Mi label.
     */
    private void createHashPath(ExtendedNetMarking s, ExtendedNetMarking s_next) {

            // A marking 1,0,w becomes "1 0 w ", so equal markings give equal strings.
            String FatherToSearch="";
            for (int i=0;i<s.getMarking().length;i++)
                    FatherToSearch += String.valueOf(s.getMarking()[i]) + " ";

            String ToSearch="";
            for (int i=0;i<s_next.getMarking().length;i++)
                    ToSearch += String.valueOf(s_next.getMarking()[i]) + " ";

            String SL="";
            String SN="";

            boolean mfather=false;
            boolean mfigli=false;

            if (marck!=null){
                for (int i=0;i<marck.size();i++){
                    if (((String)marck.elementAt(i)).equals(FatherToSearch)) {
                            mfather=true;
                            SL="M" + i;
                    }
                    if (((String)marck.elementAt(i)).equals(ToSearch)) {
                            mfigli=true;
                            SN="M"+i;
                    }
                }
            }

            // With marck empty, a father 1,0 and a child 0,1 become M0 and M1. If the child's
            // transition is labelled T1, hashGraf then maps M0 to "T1 ->M1" and nodi becomes 1.
            if (mfather == false) {
                    this.marck.addElement(FatherToSearch);
                    int tmp=this.marck.size()-1;
                    SL="M"+tmp;
                    // A child equal to the new father (a self-loop) is that same marking.
                    if (ToSearch.equals(FatherToSearch)) { mfigli=true; SN=SL; }
            }

            if (mfigli==false){
                    this.marck.addElement(ToSearch);
                    int tmp=this.marck.size()-1;
                    SN="M"+tmp;
            }

            setHashGraf(SL,SN,s_next.getTransition());

            setHashGrafLiveness(SL,SN,s_next.getTransition(),s_next.getPetriNetMarking());
    }

}
