package org.welletor.pet.plugins.common.legacy;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Vector;

import org.welletor.pet.petrinet.Place;
import org.welletor.pet.petrinet.Transition;

public class Rete {
	
	//al suo interno ci sarà un arrayList di posti, sarà l'unica struttura dati che si userà
	//all'esterno
	private ArrayList Posti;
	
	private netSifoni Sif;
	
	private int[][] incMatr;
	
	private ArrayList pInvarianti;
	
	private ArrayList radiciAnalizzate;
	private ArrayList radiciAnalizzateTrap;
	
	public void setPInvarianti(ArrayList pInv){
		pInvarianti=pInv;
	}
	public ArrayList getPInvarianti(){
		return pInvarianti;
	}
	
	public Rete(int[][] m, Transition[] T,Place[] P){
		// The caller's array is kept, not copied, and calcolaPinvarianti reads it later.
		incMatr=m;
		Posti=new ArrayList();
		radiciAnalizzate=new ArrayList();
		radiciAnalizzateTrap=new ArrayList();
		
		Sif=new netSifoni();
		pInvarianti=new ArrayList();
		
		riempiReteT(m,P,T);
	}
	
	public Rete(int[][] m, Place[] P, Transition[] T){
		//array incidenza è un'array bidimensionale
		//incidenza[posto][transizione]
		incMatr=m;
		Posti=new ArrayList();
		radiciAnalizzate=new ArrayList();
		radiciAnalizzateTrap=new ArrayList();
		
			Sif=new netSifoni();
			pInvarianti=new ArrayList();
			
			riempiRete(m,P,T);
		
	}
	
	public Rete(int[][] m){
		//array incidenza è un'array bidimensionale
		incMatr=m;
		Posti=new ArrayList();
		radiciAnalizzate=new ArrayList();
		radiciAnalizzateTrap=new ArrayList();
		
			Sif=new netSifoni();
			pInvarianti=new ArrayList();
			
			//riempio la rete con i dati desumibili dalla matrice del flusso
			riempiRete(m);
		
	}
	
	//utilizzato dai costruttori
	public void InsertPosto(Posto P){
		Posti.add(P);
	}
	public ArrayList getPosti(){
		return Posti;
	}
	public netSifoni getSifoni(){
		return Sif;
	}
	
	/**
	 * A negative entry means the transition takes from the place (postset), a positive one that it
	 * feeds it (preset), and zero links neither. Every row is read up to m[0].length, and P and T
	 * need at least as many entries as there are rows and columns.
	 */
	public void riempiRete(int[][] m, Place[] P, Transition[] T){
		// la matrice di incidenza m deve essere di dimensioni nxp con il numero
		// di posti n nelle righe e p numero di transizioni nelle colonne
		for(int i=0;i<m.length;i++){
			Posto P2=new Posto(P[i].getName());
					
			for(int j=0;j<m[0].length;j++){
				//se nella matrice di incidenza il posto i ha transizioni uscenti (m(i,j)<0)
				if(m[i][j]<0){
					P2.setPostSet(new Transizione(T[j].getName()));
				}
				
				//se ha transizioni entranti (m(i,j)>0)
				if(m[i][j]>0){
					P2.setPreSet(new Transizione(T[j].getName()));
				}

			}//chiudi for sulle colonne
			InsertPosto(P2);
			
		}//chiudi for sulle righe
		
	}
	
	
	/**
	 * Rows are transitions and columns are places. Each row becomes a Posto named after its
	 * transition, linked to the places as if they were transitions.
	 */
	public void riempiReteT(int[][] m, Place[] P, Transition[] T){
		// righe = transizioni, colonne = posti
		for(int i=0;i<m.length;i++){
			Posto P2=new Posto(T[i].getName());
					
			for(int j=0;j<m[0].length;j++){
				if(m[i][j]<0){
					P2.setPostSet(new Transizione(P[j].getName()));
				}
				
				if(m[i][j]>0){
					P2.setPreSet(new Transizione(P[j].getName()));
				}

			}//chiudi for sulle colonne
			InsertPosto(P2);
			
		}//chiudi for sulle righe
		
	}
	
	public void riempiRete(int[][] m){
		// la matrice di incidenza m deve essere di dimensioni nxp con il numero
		// di posti n nelle righe e p numero di transizioni nelle colonne
		for(int i=0;i<m.length;i++){
			// Names are 1-based: row 0 becomes P1 and column 2 becomes t3.
			Posto P=new Posto("P"+(i+1));
					
			for(int j=0;j<m[0].length;j++){
				//se nella matrice di incidenza il posto i ha transizioni uscenti (m(i,j)<0)
				if(m[i][j]<0){
					P.setPostSet(new Transizione("t"+(j+1)));
				}
				
				//se ha transizioni entranti (m(i,j)>0)
				if(m[i][j]>0){
					P.setPreSet(new Transizione("t"+(j+1)));
				}

			}//chiudi for sulle colonne
			InsertPosto(P);
			
		}//chiudi for sulle righe
	}
	
	/**
	 * Each set becomes a vector of "0"/"1" strings in Posti order. With P1, P2, P3 and {P1,P3} the
	 * row is 1 0 1. Sets may hold Posto objects or names.
	 */
	public ArrayList binConverter(ArrayList p){
		//converto una lista di posti in un vettore binario
		ArrayList r=new ArrayList();
		
		//prendo ogni invariante/sifone
			for (int s=0;s<p.size();s++){
					//creo un vettore che rappresenterà l'invariante/sifone
					String[] vect=new String[Posti.size()];
						for (int g=0;g<vect.length;g++){
							
							vect[g]="0"; 
						
						}
					//prendo ogni Posto della rete
				for (int l=0; l<Posti.size();l++){
						if (isInPosti(((Posto)Posti.get(l)).getNome(),(ArrayList)p.get(s))){
							//se trovo corrispondenze lo metto a 1
							vect[l]="1";
						}
				}
				r.add(vect);
			}
		
		return r;
		
	}
	public ArrayList binConverter(ArrayList n,ArrayList p){
		//converto una lista di posti in un vettore binario
		ArrayList r=new ArrayList();
			
		//metto i pInvarianti
		for (int s=0;s<p.size();s++){
				//creo un vettore che rappresenterà l'invariante
				String[] vect=new String[Posti.size()];
					for (int g=0;g<vect.length;g++){
							vect[g]="0"; //inizializzo
					
					}
				//prendo ogni Posto della rete
			for (int l=0; l<Posti.size();l++){
					if (isInPosti(((Posto)Posti.get(l)).getNome(),(ArrayList)p.get(s))){
							//se trovo corrispondenze lo metto a 1
						vect[l]="1";
					}
			}
			r.add(vect);
		}
		//metto i sifoni
		for (int a=0;a<n.size();a++){
			
					//creo un vettore che rappresenterà l'invariante/sifone
					String[] vect=new String[Posti.size()];
						for (int g=0;g<vect.length;g++){
									vect[g]="0"; //inizializzo
								}
				
							//prendo ogni Posto della rete
							for (int l=0; l<Posti.size();l++){
							
								if (isInPosti(((Posto)Posti.get(l)).getNome(),(ArrayList)n.get(a))){
									//se trovo corrispondenze lo metto a 1
									vect[l]="1";
								}
							
							}
							r.add(vect);
		}
		
		
		return r;
	}

	private void PrintArrayList(PrintWriter out,String caption, ArrayList n,boolean Invarianti){
		String s="";
		if ((n!=null)&&(n.size()>0)){
		
			ArrayList r=new ArrayList();
			
			// Invariant rows come first. Nothing at all is printed when n is null or empty, even
			// if invariants exist.
			if (Invarianti) r=binConverter(n,pInvarianti);
			else r=binConverter(n);
			
			out.println(caption+" = [");
			
			
			
			for (int a=0;a<r.size();a++){
				for (int v=0;v<((String[])r.get(a)).length;v++){
					//in ogni giro stampo l'elemento v-esimo
					s=((String[])r.get(a))[v]+" ";
					out.print(s);
				}
				
				if (a==r.size()-1){//se ha completato tutte le righe
					//formo la conclusione con i brackets della matrice
					out.println();
	        		out.print("]");
				}
				out.println();
        		
			} 
			out.println();
    		out.println();
    				
			}
	}
	
	private void PrintArray(PrintWriter out,String caption,Object[] o,boolean Invarianti){
		if ((o!=null)&&(o.length>0)){
			ArrayList l=new ArrayList();
			
			for (int s=0;s<o.length;s++){
				// Each entry is a space-separated list of place names, as returned by getMinimalST
				// and getBaseST.
				String[] stringa=((String)o[s]).split(" ");
				ArrayList t=new ArrayList();
				for (int y=0;y<stringa.length;y++){
					t.add(stringa[y]);
				}
				l.add(t);
			}
			
			PrintArrayList(out,caption,l,Invarianti);
			
			
		}
	}
	
	public void exportFile(boolean sifoni,boolean sifoniMinimali, boolean sifoniBase,boolean trappole,boolean trappoleMinimali,boolean trappoleBase, boolean p,boolean t,boolean vettBin,File f){
		try{
			String file=f.getPath();
			// The append flag is vettBin: true adds to an existing file, false overwrites it.
			// Sections are written in the fixed order of the checks below.
			PrintWriter out=new PrintWriter(new FileWriter(file,vettBin),true);
			
			if (sifoni){
				// true puts the p-invariant rows ahead of the siphon rows.
				PrintArrayList(out,"Siphons",Sif.getSifoni(),true);
			}
			if (sifoniMinimali){
				// Minimal and base sets come from printSifoni, whose list includes the
				// p-invariants.
				PrintArray(out,"Minimal_Siphons",getMinimalST(printSifoni()),false);
			}
			if (sifoniBase){
				PrintArray(out,"Base_Siphons",getBaseST(printSifoni()),false);
			}
			if(trappole){
				PrintArrayList(out,"Traps",Sif.getTrappole(),false);
			}
			if(trappoleMinimali){
				PrintArray(out,"Minimal_Traps",getMinimalST(printTrappole()),false);
			}
			if (trappoleBase){
				PrintArray(out,"Base_Traps",getBaseST(printTrappole()),false);
			}
			out.close();
				
			}catch(IOException IOex){}
	}
	
	public ArrayList DeveAvere(ArrayList A, ArrayList E){
		//restituisco le transizioni di A che non compaiono in E
		ArrayList L=new ArrayList();
				
		for(int k=0;k<A.size();k++){
			
			if (!isIn(((Transizione)A.get(k)).getNome(),E)){
				L.add(A.get(k));
			}
		}
									
		return L;
	}
	
	
	
	public ArrayList PostiConTransizione(Transizione t){
		ArrayList P=new ArrayList();
		
			for(int k=0;k<Posti.size();k++){
						
				if(isIn(t.getNome(),((Posto)Posti.get(k)).getPostSet())){
				//se ho una transizione nel postset del posto
					//lo aggiungo alla lista di posti
					
					P.add(Posti.get(k));
					
				}
			}
		
		// An empty result is returned as null, and getNodo tests for that before adding.
		if (P.isEmpty()) return null;
		return P;
		}
	
public ArrayList PostiConTransizionePerTrappole(Transizione t){
		ArrayList P=new ArrayList();
		
			for(int k=0;k<Posti.size();k++){
						
				if(isIn(t.getNome(),((Posto)Posti.get(k)).getPreSet())){
				//se ho una transizione nel preset del posto
					//lo aggiungo alla lista di posti
					
					P.add(Posti.get(k));
					
				}
			}
		
		if (P.isEmpty()) return null;
		return P;
		}
	
	/**
	 * Union of the presets of all places in n, with duplicates removed by name, in first-seen
	 * order.
	 */
	public ArrayList GuessPreset(ArrayList n){
		//dato un nodo ne devo ricavare il Preset
		ArrayList A=new ArrayList();//conterrà le transizioni
		
		
		for (int i=0;i<n.size();i++){
			
			for(int a=0;a<((Posto)n.get(i)).getPreSet().size();a++){//per ogni transizione nel preset
				A.add(((Posto)n.get(i)).getPreSet().get(a));
				}//a
			
		}//i
		
		
		
		return EliminaDuplicati(A);
		
	}
	
	public ArrayList GuessPostset(ArrayList n){
	//dato un nodo ne devo ricavare il Postset
	ArrayList A=new ArrayList();//conterrà le transizioni
	
	
	for (int i=0;i<n.size();i++){
		
		for(int a=0;a<((Posto)n.get(i)).getPostSet().size();a++){//per ogni transizione nel postset
			A.add(((Posto)n.get(i)).getPostSet().get(a));
			}//a
		
	}//i
	
	
	
	return EliminaDuplicati(A);
	
	}
	
	/**
	 * Keeps the first transition of each name, in input order.
	 */
	public ArrayList EliminaDuplicati(ArrayList t){
		ArrayList E=new ArrayList();
		for(int i=0;i<t.size();i++){
						
			if (!isIn(((Transizione)t.get(i)).getNome(),E)){
				E.add(t.get(i));
				}
			}
		return E;
		
	}
	
	public boolean isIn(String t, ArrayList e){
		//mi dice se la transizione di nome t è in e
		int l=e.size();
		for(int i=0;i<l;i++){
			if(t.equals(((Transizione)e.get(i)).getNome())){
				
				return true;
				}
			}
		
		return false;
		}
	
	
	
	
	/**
	 * Elements may be names or Posto objects, mixed in one list.
	 */
	public boolean isInPosti(String p, ArrayList s){
		//analogo a isIn ma con un ArrayList di Posti (o di nomi)
		
		for(int i=0;i<s.size();i++){
			if (s.get(i) instanceof String){
				if (p.equals(s.get(i))){
							return true;
						}
			}
			else {
				if(p.equals(((Posto)s.get(i)).getNome())){
					
					return true;
					}
			}
			
			}
		
		return false;
		
		}
	public ArrayList getNodoDiSifoni(ArrayList s){
		//si riceve un nodo che è un sifone, si restituiscono le espansioni di s
		//ottenute aggiungendo ciascun posto disponibile
		ArrayList A=new ArrayList();
				
		// Posti.size()-s.size() equals the number of free places only while s holds distinct
		// places of the net. With 4 places and s={P2} the result is {P2,P1}, {P2,P3} and {P2,P4}.
		for(int k=0;k<Posti.size()-s.size();k++){
			ArrayList aggiungi=new ArrayList();
			aggiungi=(ArrayList)s.clone();
			Posto d= Disp(s,k);
			aggiungi.add(d);
			
				A.add(aggiungi);
			
		}
		
		return A;
	}
	//n è un ArrayList
	public ArrayList getNodo(ArrayList n){
		
		// Grows n toward a siphon: every transition that feeds n but takes nothing from it must
		// also take from some added place. Returns null only when n already holds as many places
		// as the net.
		if (n.size()>=Posti.size()) return null ;
		ArrayList A=new ArrayList();
		 ArrayList A1=new ArrayList();
		 ArrayList EPE=new ArrayList();
		 ArrayList Succ=new ArrayList();
		 Succ=GuessPreset(n);
		 //Ora ricavo il Gposts
		 ArrayList Gposts=GuessPostset(n);
		 //transizioni che entrano ma non escono dal nodo
		 EPE=DeveAvere(Succ,Gposts);
		 
		//Ora per ogni t in EPE bisogna estrarre i posti che la contengono nel postset, i candidati da scegliere
		 for(int h=0;h<EPE.size();h++){
			 // A transition with no place in its postset gives no candidates and is skipped.
			 if (PostiConTransizione((Transizione)EPE.get(h))!=null)
				 A.add(PostiConTransizione((Transizione)EPE.get(h)));
		 }
		if (A.isEmpty()) {
			//se non c'è nessuna transizione presente nel preset perche Ntf è un sifone
			//bisogna aggiungere ad ogni passo un posto diverso da quelli nel sifone
			ArrayList Ps=n;
			Ps.add(PrimoDisponibile(n));
			A.add(Ps);
			return A;
		}
		
		//se ho una sola transizione in EPE, si restituisce direttamente
		if(A.size()<=1){
		
			A1=(ArrayList)A.get(0);
		}
		else{
			
			//aggiungo a A1 la prima serie di posti
			A1.add(A.get(0));
		}
		//A1 conterrà la combinazione di tutte le altre serie di posti
		ArrayList B=new ArrayList();
		if(A.size()>1){
		for(int j=1;j<A.size();j++){
			
				// The first two candidate lists are paired by combinaOld, and each further list
				// extends every pair by one of its places through combina.
				if (j==1) A1=combinaOld((ArrayList)A1.get(0),(ArrayList)A.get(j));
				else	A1=combina(A1, (ArrayList)A.get(j));
			
		}
		
		
		//formo Nodi: BISOGNA AGGIUNGERE AD OGNI ARRAYLIST I POSTI IN N
		for (int f1=0;f1<A1.size();f1++){
			for(int l=0;l<n.size();l++){
				ArrayList O = new ArrayList();
				O=(ArrayList)A1.get(f1);
				O.add(l,n.get(l));
				B.add(O);
			
			}
		}
		
		}//chiudi if su size di A>1
		else{
			if(((ArrayList)A.get(0)).size()>1){
			// With one candidate list, each new node is n's places followed by a single candidate.
			for(int f1=0;f1<A1.size();f1++){
				ArrayList C=new ArrayList();
				
				C.add(A1.get(f1));
				for(int l=0;l<n.size();l++){
					
				C.add(l,n.get(l));
				
				}//dopo che ho messo i posti rimanenti devo aggiungerlo all'ArrayList dei Nodi
				B.add(C);
				
				}//fine for f1
			}
			else{//allora A ha una sola variabile le cui dimensioni sono 1
				for(int l=0;l<n.size();l++){
				
					// A1 is the list returned by PostiConTransizione. n's places are inserted in
					// front of its only place.
					A1.add(l,n.get(l));
					
				}
				//ora devo aggiungere il nuovo Nodo a Nodi e ho finito
				B.add(A1);
			}//chiudi else su size di a==1
		}//chiudi ELSE su test size di A>1
		
		
	return B;	
	}
	//come getNodo, ma per le trappole
	public ArrayList getNodoPerTrappola(ArrayList n){
		
		// Mirror of getNodo for traps: a transition that takes from n but does not feed it needs
		// an added place in its preset.
		if (n.size()>=Posti.size()) return null ;
		ArrayList A=new ArrayList();
		 ArrayList A1=new ArrayList();
		 ArrayList EPE=new ArrayList();
		 ArrayList Succ=new ArrayList();
		 ArrayList Gposts=new ArrayList();
		 Succ=GuessPreset(n);
		 //Ora ricavo il Gposts
		 Gposts=GuessPostset(n);
		 //transizioni che escono ma non entrano nel nodo
		 EPE=DeveAvere(Gposts, Succ);
		 
		//Ora per ogni t in EPE bisogna estrarre i posti che la contengono nel preset, i candidati da scegliere
		 for(int h=0;h<EPE.size();h++){
			 if (PostiConTransizionePerTrappole((Transizione)EPE.get(h))!=null)
				 A.add(PostiConTransizionePerTrappole((Transizione)EPE.get(h)));
		 }
		 
		 
		if (A.isEmpty()) {
			//se non c'è nessuna transizione candidata
			//bisogna aggiungere ad ogni passo un posto diverso da quelli nel nodo
			ArrayList Ps=n;
			Ps.add(PrimoDisponibile(n));
			A.add(Ps);
			return A;
		}
		 
		//se ho una sola transizione in EPE, si restituisce direttamente
		if(A.size()<=1){
		
			A1=(ArrayList)A.get(0);
		}
		else{
			
			//aggiungo a A1 la prima serie di posti
			A1.add(A.get(0));
		}
		//A1 conterrà la combinazione di tutte le altre serie di posti
		ArrayList B=new ArrayList();
		if(A.size()>1){
		for(int j=1;j<A.size();j++){
			
					// Unlike getNodo, the first list enters combina as a single element. Each
					// combination therefore holds all of its places plus one place from each later
					// list.
					A1=combina(A1, (ArrayList)A.get(j));
			
		}
		
		
		//formo Nodi: BISOGNA AGGIUNGERE AD OGNI ARRAYLIST I POSTI IN N
		for (int f1=0;f1<A1.size();f1++){
			for(int l=0;l<n.size();l++){
				ArrayList O = new ArrayList();
				O=(ArrayList)A1.get(f1);
				O.add(l,n.get(l));
				B.add(O);
			
			}
		}
		
		}//chiudi if su size di A>1
		else{
			if(((ArrayList)A.get(0)).size()>1){
			for(int f1=0;f1<A1.size();f1++){
				ArrayList C=new ArrayList();
				
				C.add(A1.get(f1));
				for(int l=0;l<n.size();l++){
					
				C.add(l,n.get(l));
				
				}//dopo che ho messo i posti rimanenti devo aggiungerlo all'ArrayList dei Nodi
				B.add(C);
				
				}//fine for f1
			}
			else{//allora A ha una sola variabile le cui dimensioni sono 1
				for(int l=0;l<n.size();l++){
				
					A1.add(l,n.get(l));
					
				}
				//ora devo aggiungere il nuovo Nodo a Nodi e ho finito
				B.add(A1);
			}//chiudi else su size di a==1
		}//chiudi ELSE su test size di A>1
		
		
	return B;	
	}
	/**
	 * Extends every partial combination in A by each place of D it lacks, comparing by name. A
	 * combination that already holds all of D yields nothing. For example A=[{P1}] and D=[P1,P2]
	 * give [{P1,P2}].
	 */
	public ArrayList combina(ArrayList A,ArrayList D){
		//A è un ArrayList di liste di posti
		ArrayList B=new ArrayList();
		for(int i=0;i<A.size();i++){
			ArrayList a=new ArrayList();
			a=(ArrayList)((ArrayList)A.get(i)).clone();
			
			for(int u=0;u<D.size();u++){
				if (!(isInPosti(((Posto)D.get(u)).getNome(),a))){
					//se D(u) non appartiene ai posti di a
					ArrayList c=new ArrayList();
					c=(ArrayList)a.clone();
					c.add(D.get(u));
					B.add(c);
				}
				
			}
		}
		return B;
	}
	/**
	 * Builds pairs of differently named places. a=[P1,P2] and n=[P2,P3] give {P1,P2}, {P1,P3} and
	 * {P2,P3}.
	 */
	public ArrayList combinaOld(ArrayList a,ArrayList n){
		ArrayList res=new ArrayList();
		for(int i=0;i<a.size();i++){
			for(int l=0;l<n.size();l++)
				if (!(((Posto)a.get(i)).getNome().equals(((Posto)n.get(l)).getNome()))){
					ArrayList u=new ArrayList();
					u.add(a.get(i));
					u.add(n.get(l));
					res.add(u);
				}
		}
		
		return res;
	}
	public Posto PrimoDisponibile(ArrayList s){
		//restituisce il primo posto della rete che non è in s
		
		if (s.size()>=Posti.size()) return null ;
		
		//creo un vettore che conterrà i posti disponibili
		ArrayList D=new ArrayList();
		
				
		for (int i=0;i<Posti.size();i++){
			if(!(isInPosti(((Posto)Posti.get(i)).getNome(),s))){
				D.add(Posti.get(i));
				
			}
		}
				
		return (Posto)D.get(0);
		
	}
	
	/**
	 * i is 0-based among the free places in net order. An i at or past their count throws
	 * IndexOutOfBoundsException.
	 */
	public Posto Disp(ArrayList s, int i){
		//restituisce l'i-esimo posto della rete che non è in s
		
		if (s.size()>=Posti.size()) return null ;
		
		//creo un vettore che conterrà i posti disponibili
		ArrayList D=new ArrayList();
		
				
		for (int k=0;k<Posti.size();k++){
			if(!(isInPosti(((Posto)Posti.get(k)).getNome(),s))){
				D.add(Posti.get(k));
				
			}
		}
				
		return (Posto)D.get(i);
		
	}
	
	
	
	
	
	/**
	 * A root matches when it has the same size as S and each of its places is in S by name, so the
	 * same set reached in another order is recognised.
	 */
	private boolean analizzateContainsRadice(ArrayList S){
		for (int j=0;j<radiciAnalizzate.size();j++){
			boolean[] matrice=new boolean[S.size()];
			ArrayList SClone=(ArrayList)S.clone();
			
			ArrayList r=new ArrayList();
			
			//devo confrontare S con la successiva radice
			ArrayList radiceCorrente=(ArrayList)radiciAnalizzate.get(j);
			//si confrontano solo radici con la stessa dimensione di S
			if (radiceCorrente.size()==SClone.size()){
				for(int mA=0;mA<SClone.size();mA++){
						if(isInPosti(((Posto)radiceCorrente.get(mA)).getNome(),SClone)){
							//radice ha uno stesso posto di S
							matrice[mA]=true;
						}
					}
				
				for (int ma=0;ma<matrice.length;ma++){
					if(matrice[ma]==true) r.add("X");
				}
				if (r.size()==matrice.length) return true;
			}
		}//ritorna false per ogni radice
		return false;
	}
	private boolean analizzateContainsRadiceTrappola(ArrayList S){
		for (int j=0;j<radiciAnalizzateTrap.size();j++){
			boolean[] matrice=new boolean[S.size()];
			ArrayList SClone=(ArrayList)S.clone();
			
			ArrayList r=new ArrayList();
				
				//devo confrontare S con la successiva radice
				ArrayList radiceCorrente=(ArrayList)radiciAnalizzateTrap.get(j);
				//si confrontano solo radici con la stessa dimensione di S
				if (radiceCorrente.size()==SClone.size()){
					for(int mA=0;mA<SClone.size();mA++){
							if(isInPosti(((Posto)radiceCorrente.get(mA)).getNome(),SClone)){
								//radice ha uno stesso posto di S
								matrice[mA]=true;
							}
						}
					
					for (int ma=0;ma<matrice.length;ma++){
						if(matrice[ma]==true) r.add("X");
					}
					if (r.size()==matrice.length) return true;
				}
			
		}//ritorna false per ogni radice
		return false;
	}
	/**
	 * S is recorded before recursing, so a set reached again along another path is not explored
	 * twice. radiciAnalizzate is never cleared, so later calls skip roots seen by earlier ones.
	 */
	public void CalcolaSifoni(ArrayList S){
		
		//controllo che non sia stata gia analizzata questa radice
		
		if(!analizzateContainsRadice(S)){
			radiciAnalizzate.add(S);//dato che non è stata analizzata questa radice la aggiungo
			boolean sifone=false;
			
			if (Sif.PostiIsSifone(S))		sifone=true;
			
			// A set equal to a p-invariant is not stored as a siphon here, since printSifoni lists
			// p-invariants separately.
			if(S.size()<Posti.size()){
				if (!Sif.sifoniContainsPosti(S)){
					if(!pInvContainsPosti(S)){
						if((sifone))	Sif.addSifone(S);
						}
				}
				ArrayList etP=new ArrayList();
					
				// Only a set that is neither a siphon nor a p-invariant is grown by getNodo. The
				// others grow by every free place through getNodoDiSifoni, so larger sets
				// containing them are still reached.
				if(!sifone){
					
					//si ottiene il nodo considerando il preset totale della sequenza
					if(!pInvContainsPosti(S))	etP=getNodo(S);
					else etP=getNodoDiSifoni(S);
					
				}
				else{
					//il sifone viene comunque fatto crescere
					etP=getNodoDiSifoni(S);
					
				}
				//ricorsione su ogni nodo successore
				for(int f=0;f< etP.size();f++){
					
					CalcolaSifoni((ArrayList)etP.get(f));
					}//chiudi for
				
				}//CHIUDO IF SU S.SIZE()<POSTI.SIZE()
			else{
				//allora S ha tutti i posti e non si espande oltre
				if (!Sif.sifoniContainsPosti(S)){
					if(!pInvContainsPosti(S)){
						if(Sif.PostiIsSifone(S))
						Sif.addSifone(S);
						}
				}
			}
		
		}}
	
	
	/**
	 * Same walk as CalcolaSifoni, but for traps, with its own visited list and no p-invariant
	 * filter.
	 */
	public void CalcolaTrappole(ArrayList S){
		
		//controllo che non sia stata gia analizzata questa radice
		
		if(!analizzateContainsRadiceTrappola(S)){
			radiciAnalizzateTrap.add(S);//dato che non è stata analizzata questa radice la aggiungo
			boolean trappola=false;
			
			if (Sif.PostiIsTrappola(S))		trappola=true;
			
			if(S.size()<Posti.size()){
				if (!Sif.trappoleContainsPosti(S)){
					
						if((trappola)){
							Sif.addTrappola(S);
						}
				}
				ArrayList etP=new ArrayList();
					
				if(trappola){
					//la trappola viene comunque fatta crescere
						etP=getNodoDiSifoni(S);
				}
				else{
					etP=getNodoPerTrappola(S);
					
				}
				//ricorsione su ogni nodo successore
				for(int f=0;f< etP.size();f++){
					
					CalcolaTrappole((ArrayList)etP.get(f));
					}//chiudi for
				
				}//CHIUDO IF SU S.SIZE()<POSTI.SIZE()
			else{
				//allora S ha tutti i posti e non si espande oltre
				if (!Sif.trappoleContainsPosti(S)){
					
						if(Sif.PostiIsTrappola(S))
						Sif.addTrappola(S);
						
				}
			}
		
		}}
	//Funzione che calcola ricorsivamente i sifoni
	//la ricerca lungo un ramo si ferma al primo sifone trovato
	public void QuickCalcolaSifoni(ArrayList S){
		
		// Keeps no visited list, so a set may be explored once for each path that reaches it. When
		// a set is a siphon, it is stored and not grown further.
		if(!((Sif.sifoniContainsPosti(S)))){
			if(!(pInvContainsPosti(S))){
				boolean sifone=false;
				
				if (Sif.PostiIsSifone(S))		sifone=true;
				
				if(S.size()<Posti.size()){
					if (!Sif.sifoniContainsPosti(S)){
						if(!pInvContainsPosti(S)){
							if((sifone)){
								Sif.addSifone(S);
								return;
								}
							}
					}
					ArrayList etP=new ArrayList();
						
					if(!sifone){
						
						//si ottiene il nodo considerando il preset totale della sequenza
						if(!pInvContainsPosti(S))	etP=getNodo(S);
						else etP=getNodoDiSifoni(S);
						
					}
					else{
						etP=getNodoDiSifoni(S);
						
					}
					//ricorsione su ogni nodo successore
					for(int f=0;f< etP.size();f++){
						
						QuickCalcolaSifoni((ArrayList)etP.get(f));
						}//chiudi for
					
					}//CHIUDO IF SU S.SIZE()<POSTI.SIZE()
				else{
					//allora S ha tutti i posti e non si espande oltre
					if (!Sif.sifoniContainsPosti(S)){
						if(!pInvContainsPosti(S)){
							if(Sif.PostiIsSifone(S))
							Sif.addSifone(S);
							}
					}
				}
			
			}
		}}
	
	
	
	
	
	
	/**
	 * True when some p-invariant has the same size as the list and each of its places is in the
	 * list by name, in any order.
	 */
	private boolean pInvContainsPosti(ArrayList sifone){
		//il ciclo va riferito al singolo invariante in pInvarianti
		
		for(int q=0;q<pInvarianti.size();q++){
		boolean[] matrice=new boolean[sifone.size()];
		ArrayList SClone=(ArrayList)sifone.clone();
		
		ArrayList r=new ArrayList();
		
		//si confrontano solo invarianti con la stessa dimensione del sifone
		if (((ArrayList)pInvarianti.get(q)).size()==SClone.size()){
			
			for(int mA=0;mA<SClone.size();mA++){
					if(isInPosti(((Posto)((ArrayList)pInvarianti.get(q)).get(mA)).getNome(),SClone)){
						//l'invariante ha uno stesso posto del sifone
						matrice[mA]=true;
					}
				}
			
			for (int ma=0;ma<matrice.length;ma++){
				if(matrice[ma]==true) r.add("X");
			}
			if (r.size()==matrice.length) return true;
		}
		
		
		
		}
		return false;
	}
	public boolean haSuccessori(ArrayList n){
		if (getNodo(n)==null) return false;
		else return true;
		}

	//METODO CHE RESTITUISCE I SIFONI
	public Object[] printSifoni(){
		// Flat list of names: each p-invariant closed by "*", then each siphon closed by "-".
		// Invariant {P1,P2} and siphon {P3} give P1 P2 * P3 -. getMinimalST and getBaseST parse
		// this layout.
		ArrayList SifoniMostr=new ArrayList();
		
		ArrayList SifoniDaCopiare=new ArrayList();
		//prendo Sif che è un arraylist di sifoni
		//e devo Prendere ogni singolo sifone
		SifoniDaCopiare=Sif.getSifoni();
		ArrayList invDaCopiare=pInvarianti;
		for(int e=0;e<invDaCopiare.size();e++){
			
			for(int d=0;d<((ArrayList)invDaCopiare.get(e)).size();d++){
				SifoniMostr.add(((Posto)((ArrayList)invDaCopiare.get(e)).get(d)).getNome());
			}
			SifoniMostr.add("*");
		}
		for(int o=0;o<SifoniDaCopiare.size();o++){
			
			for(int p=0;p<((ArrayList)SifoniDaCopiare.get(o)).size();p++){
				SifoniMostr.add(((Posto)((ArrayList)SifoniDaCopiare.get(o)).get(p)).getNome());
			}
			SifoniMostr.add("-");
		}
		SifoniMostr.trimToSize();
		
		return SifoniMostr.toArray();
	}
	
	public Object[] printTrappole(){
		ArrayList TrappoleMostr=new ArrayList();
		
		ArrayList TrappoleDaCopiare=new ArrayList();
		//prendo ogni singola trappola
		TrappoleDaCopiare=Sif.getTrappole();
		for(int o=0;o<TrappoleDaCopiare.size();o++){
			
			for(int p=0;p<((ArrayList)TrappoleDaCopiare.get(o)).size();p++){
				TrappoleMostr.add(((Posto)((ArrayList)TrappoleDaCopiare.get(o)).get(p)).getNome());
			}
			TrappoleMostr.add("-");
		}
		TrappoleMostr.trimToSize();
		return TrappoleMostr.toArray();
	}
	
	public Object[] printInvarianti(){
		ArrayList SifoniMostr=new ArrayList();
		
		ArrayList SifoniDaCopiare=new ArrayList();
		//prendo ogni singolo p-invariante
		SifoniDaCopiare=pInvarianti;
		
		for(int o=0;o<SifoniDaCopiare.size();o++){
			
			for(int p=0;p<((ArrayList)SifoniDaCopiare.get(o)).size();p++){
				SifoniMostr.add(((Posto)((ArrayList)SifoniDaCopiare.get(o)).get(p)).getNome());
			}
			SifoniMostr.add("-");
		}
		SifoniMostr.trimToSize();
		return SifoniMostr.toArray();
		}
	
	//funzione utile per debuggare
	public void stampaRete(){
		//stampa a video la rete
			ArrayList Posti=getPosti();
			
			for (int p=0;p<Posti.size();p++){
				System.out.print(((Posto)Posti.get(p)).getNome()+" -> ");
				System.out.print("Preset: ");
			
				for(int h=0;h<((Posto)Posti.get(p)).getPreSet().size();h++){
					System.out.print(((Transizione)((Posto)Posti.get(p)).getPreSet().get(h)).getNome()+" ");
				}
				System.out.print(" Postset: ");
				for(int c=0;c<((Posto)Posti.get(p)).getPostSet().size();c++){
					System.out.print(((Transizione)((Posto)Posti.get(p)).getPostSet().get(c)).getNome()+" ");
				}
				System.out.println("");
			}
		
	}
	//Estrazione dei sifoni
	public void estraiSifoni(boolean quick,boolean calcolaInvarianti,boolean sifoniEstesi){
		
		// Invariants must be ready before the search, because pInvContainsPosti consults them
		// while exploring. When calcolaInvarianti is false, the list from setPInvarianti, or the
		// initial empty one, is used.
		if(calcolaInvarianti)
		calcolaPinvarianti();//calcolo i p invarianti
		
		if (!quick){
			
			for (int i=0;i<getPosti().size();i++){
			//la ricerca ricorsiva parte da ogni singolo posto
				ArrayList N=new ArrayList();
						// N rappresenta una lista di posti
					 	N.add(getPosti().get(i));
					 	CalcolaSifoni(N);
				
					 	}
			} 
			else{
			
			for (int i=0;i<getPosti().size();i++){
				//la ricerca ricorsiva parte da ogni singolo posto
					ArrayList N=new ArrayList();
							// N rappresenta una lista di posti
						 	N.add(getPosti().get(i));
						 	QuickCalcolaSifoni(N);
					
						 	}
			}
		
	}
	//estrazione delle trappole
	public void estraiTrappole(){
		
		for (int i=0;i<getPosti().size();i++){
			
			//la ricerca ricorsiva parte da ogni singolo posto
				
				ArrayList N=new ArrayList();
					// N rappresenta una lista di posti
				 	N.add(getPosti().get(i));
				
				 	CalcolaTrappole(N);
			
				 	}
		
		}
	//prodotto riga per colonna
	public int[][] rigaPerColonna(ArrayList a, ArrayList b){
		//a rappresenta le righe di A,
		//b rappresenta le righe di B
		
		int[][] matriceA=arrayToMatrix(a);
		// Rows are int[] arrays. Returns null when A's column count differs from B's row count. A
		// 2x3 times a 3x1 gives a 2x1, and sums wrap silently on int overflow.
		int[][] matriceB=arrayToMatrix(b);
	
			if(matriceA[0].length==matriceB.length){//se colonne di A e righe di B sono uguali
					
					//riga per colonna 
					int[][] mAxB=new int[matriceA.length][matriceB[0].length];
					for(int A=0;A<matriceA.length;A++){//per ogni riga di A
						for (int B=0;B<matriceB[0].length;B++){//per ogni colonna di B
							int somma=0;
							for(int m=0;m<matriceA[0].length;m++){//for -> considerando il numero di colonne di A
							
								somma=somma+(matriceA[A][m]*matriceB[m][B]);	
								
							}
							mAxB[A][B]=somma;
						
						}
					}
		
					
					return mAxB;
		}
			return null;//rappresenta un prodotto non possibile tra due matrici
			
	
		}
	
	public int[][] rigaPerColonna(int[][] m1, int[][] m2){
			if(m1[0].length==m2.length){//se colonne di A e righe di B sono uguali
					
					//riga per colonna 
					int[][] mAxB=new int[m1.length][m2[0].length];
					for(int A=0;A<m1.length;A++){//per ogni riga di A
						for (int B=0;B<m2[0].length;B++){//per ogni colonna di B
							int somma=0;
							for(int m=0;m<m1[0].length;m++){//for -> considerando il numero di colonne di A
							
								somma=somma+(m1[A][m]*m2[m][B]);	
								
							}
							mAxB[A][B]=somma;
						
						}
					}
		
					
					return mAxB;
		}
			return null;//rappresenta un prodotto non possibile tra due matrici
			
	
		}
	private boolean integerIsInArray(int i,ArrayList s){
		for(int j=0;j<s.size();j++){
			if(i==((Integer)s.get(j)).intValue()){
				return true;
				}
			
		}
		return false;
	}
	/**
	 * Compares by place name, ignoring order. Lists of different size are never equal.
	 */
	private boolean uguale(ArrayList a,ArrayList b){
		
		boolean[] s=new boolean[a.size()];//SE a ha gli stessi posti che ha b si mette tutto a true
		if (a.size()!=b.size()) return false;
		ArrayList aClone=(ArrayList)a.clone();
		int u=0;
		
			while(!aClone.isEmpty()){
				for(int k=0;k<b.size();k++){
					if (((Posto)aClone.get(0)).getNome().equals(((Posto)b.get(k)).getNome()))
					s[u]=true;
				
				}
				aClone.remove(0);
				u++;
			}//u è l'indice di s che dice se il posto è presente in b
		for(int ù=0;ù<s.length;ù++){
			if(!s[ù])
			return false;
		}
		return true;
	}
	
	public ArrayList sottrazioneFraSifoni(ArrayList s1, ArrayList s2){
		// Returns s1 itself, not a copy, when there is nothing to subtract.
		if(s2.isEmpty()) return s1;
		
			ArrayList R=new ArrayList();
			boolean[] m=new boolean[s1.size()];
			for(int z=0;z<s1.size();z++){
				for(int z2=0;z2<s2.size();z2++){
					if(uguale((ArrayList)s1.get(z),(ArrayList)s2.get(z2))){
						m[z]=true;
					}
				}
			}
			//aggiungo a R ogni sifone di s1 non presente in s2
			for(int k=0;k<m.length;k++){
				if (m[k]==false){
					R.add(s1.get(k));
				}
			}
		
		return R;
	}
	
	//METODO CHE RESTITUISCE true se due ArrayList Di Array presentano stessi elementi.
	public boolean ugualeArrayDiArray(ArrayList a, ArrayList b){
		if (a.size()!=b.size())return false;
		boolean[] m=new boolean[a.size()];
		for(int z=0;z<a.size();z++){
			for(int z2=0;z2<b.size();z2++){
				if(uguale((ArrayList)a.get(z),(ArrayList)b.get(z2))){
					m[z]=true;
				}
			}
		}
		//si verifica che tutti i membri di a siano stati trovati in b
			for(int k=0;k<m.length;k++){
				if (m[k]==false){
					return false;
				}
			}
			
		
	return true;
	}
	public ArrayList unione(ArrayList a1, ArrayList a2){
		//copio a1 e aggiungo i posti di a2 che non vi sono già
		ArrayList u=new ArrayList();
		u=(ArrayList) a1.clone();
		for(int l=0;l<a2.size();l++){
			if(!isInPosti(((Posto)a2.get(l)).getNome(),u)){
				u.add(a2.get(l));
			}
		}
		return u;
	}
	//METODI CHE CALCOLANO I P INVARIANTI
	public void calcolaPinvarianti(){
		// Starts from [I | C]. With 2 places and 3 transitions, row 0 is 1 0 c00 c01 c02.
		int[][] Matrice=matriceU(incMatr);
		//applica l'algoritmo
			ArrayList righeDaEliminare=new ArrayList();
		// Each pass cancels the column of transition k, which sits at offset incMatr.length+k
		// after the identity block. Rows are added in pairs without scaling, so a +2 and a -2
		// combine but a +1 and a -2 produce no row. Rows nonzero in that column are then dropped
		// and the new sums appended.
		for(int k=0;k<incMatr[0].length;k++){
			// A null matrix means no row survived, and the method returns without touching
			// pInvarianti.
			if(Matrice==null) return;
							
			//calcolo gli indici positivi e negativi della colonna
			ArrayList etIndici=calcolaIndiciPositivi(k+incMatr.length,Matrice);
			ArrayList meIndici=calcolaIndiciNegativi(k+incMatr.length,Matrice);
			
			//righe ottenute sommando coppie che annullano la colonna
			int[][] MatxRigheDaEliminare=calcolaSubMatrice(etIndici,meIndici,Matrice,k+incMatr.length);
			
				Matrice=epuraMatrix(Matrice,k+incMatr.length);
			Matrice=appendiMatrix(Matrice, MatxRigheDaEliminare);
			
		}//A questo punto o sono nullo, o abbiamo la matrice finale per determinare gli invarianti.
		
		if(Matrice==null)return;
		// Keeps the leftmost columns, one per place, which hold each row's place weights.
		Matrice=togliIncMatr(Matrice,incMatr[0].length);//restituisce Matrice senza la parte della matrice di incidenza
		
		 if(Matrice==null)return;
		
			//ora bisogna comparare tutti i vettori, se un vettore=SommaTraDueVettori  non va in pInv
		 // righeDaEliminare collects the rows kept: those that no pair of other rows sums to.
		 for(int r=0;r<Matrice.length;r++){
			boolean somma=false;
			for(int o=0;o<Matrice.length;o++){
				if (!(o==r)){
					for(int x=0;x<Matrice.length;x++){
						if((!(x==r))&&(!(x==o))){
							if(aggiungiIsEqual(Matrice[o],Matrice[x],Matrice[r])){
								somma=true;
							}
						}
					
					}
				}
			}
			if(!somma){
				righeDaEliminare.add(new Integer(r));
			}
		}
		Matrice=eliminaRighe(Matrice,righeDaEliminare);
		//invarianti
		ArrayList pinv=new ArrayList();
		for(int pi=0;pi<Matrice.length;pi++){
			ArrayList S=new ArrayList();
			for(int posti=0;posti<Matrice[0].length;posti++){
				// The column index is the position in Posti, which follows the row order of the
				// incidence matrix. Any nonzero weight, of either sign, puts the place in the
				// invariant.
				if(Matrice[pi][posti]!=0){//0 vuol dire posto non presente
					S.add(Posti.get(posti));
				}
			}
			pinv.add(S);
		}
		setPInvarianti(pinv);
	}
	
	
	
	/**
	 * The result shares row arrays with n, and an empty index list returns n unchanged.
	 */
	private int[][] eliminaRighe(int[][] n,ArrayList indici){
		//restituisce una matrice con le sole righe di n il cui indice è in indici
		if (indici.isEmpty()) return n;
		int[][] Matrice=new int[indici.size()][n[0].length];
	
		
		for(int p=0;p<indici.size();p++){
			Matrice[p]=n[((Integer)indici.get(p)).intValue()];
		}
		
		
		return Matrice;
		
	}
	private boolean aggiungiIsEqual(int[] a,int b[], int[] c){
		
		// True when a+b equals c element by element.
		if ((a.length!=b.length)||(b.length!=c.length)||(a.length!=c.length)
				) return false;
		
		for(int f=0;f<a.length;f++){
			if ((a[f]+b[f])!=(c[f])) return false;
			}
		
		return true;
	}
	
	private int[][] togliIncMatr(int[][] n,int col){
		int[][] M=new int[n.length][n[0].length-col];
		
		for(int k=0;k<M.length;k++){
			for(int c=0;c<M[0].length;c++){
				M[k][c]=n[k][c];
			}
		}
		
		if (M==null) return null;
		
		return M;
		
	}
	
	private int calcolaNumeroNuoveRighe(ArrayList ai, ArrayList ak, int[][] m, int it){
		//m=Matrice di partenza
		//ai=etIndici
		//ak=meIndici
		//it=indice della colonna che stiamo analizzando
		int num=0;
		//per ogni elemento di ai per ogni elemento di ak
		for (int i=0;i<ai.size();i++){
			for (int k=0;k<ak.size();k++){
				if((m[((Integer)ai.get(i)).intValue()][it]+m[((Integer)ak.get(k)).intValue()][it])==0) num++;
				
			}
		}
		return num;
	}
	
	/**
	 * null stands for a matrix with no rows. m2's rows follow m1's.
	 */
	public int[][] appendiMatrix(int[][] m1,int[][] m2){
		//accoda le righe di m2 a quelle di m1
		if((m1==null)&&(m2==null))return null;
		if(m1==null)return m2;
		if(m2==null)return m1;
	ArrayList A=new ArrayList();
		//prendo ogni riga di m1
	for(int i=0;i<m1.length;i++)A.add(m1[i]);
		//aggiungo in A ogni riga di m2
	for (int i=0;i<m2.length;i++)A.add(m2[i]);
	return arrayToMatrix(A);
	}
	private int[][] matriceU(int[][] incMatr){
		//restituisce la matrice per calcolare i pinvarianti
		//che è composta dall'identità U e dalla Matrice di incidenza
		int[][] U=new int[incMatr.length][incMatr.length+incMatr[0].length];
		for(int k=0;k<incMatr.length;k++){
			for(int m=0;m<incMatr.length;m++){
				if(k==m)	U[k][m]=1;
				else U[k][m]=0;
				}
			}
	//poi a destra vanno i valori della matrice di incidenza
		for(int k=0;k<incMatr.length;k++){
			for(int m=incMatr.length;m<(incMatr.length+incMatr[0].length);m++){
				U[k][m]=incMatr[k][m-incMatr.length];
				
				
			}
		}
	
		
		return U;
	}
	//funzione che calcola un array con tutti gli indici con i valori positivi di una colonna
	private ArrayList calcolaIndiciPositivi(int j,int[][] m){
		ArrayList e=new ArrayList();
		for(int i=0;i<m.length;i++){
			
				if (m[i][j]>0){
					e.add(new Integer(i));
				}
				
			}
			
		
		return e;
	}
	
	private ArrayList calcolaIndiciNegativi(int j,int[][] m){
		ArrayList e=new ArrayList();
		for(int i=0;i<m.length;i++){
			
				if (m[i][j]<0){
					e.add(new Integer(i));
				}
			}
			
		
		return e;
	}
	private ArrayList calcolaIndiciNonNulli(int[][] m){
		ArrayList e=new ArrayList();
		for(int i=0;i<m.length;i++){
			for(int j=0;j<m[0].length;j++){
				if(m[i][j]!=0)
				e.add(new Integer(i));
			
		}
		}
		
		return e;
	}
	/**
	 * Returns null when no pair of rows cancels in column it.
	 */
	private int[][] calcolaSubMatrice(ArrayList ai, ArrayList ak,int[][] m,int it){
		//m=Matrice di partenza
				//ai=etIndici
				//ak=meIndici
				//it=indice della colonna che stiamo analizzando
		
		ArrayList n=new ArrayList();
		for (int a=0;a<ai.size();a++){
			for (int k=0;k<ak.size();k++){
				
				if(isZero(((Integer)ai.get(a)).intValue(),((Integer)ak.get(k)).intValue(), m,it)){
					try{
						n.add(aggiungi(m[((Integer)ai.get(a)).intValue()],m[((Integer)ak.get(k)).intValue()]));
					
				}
					catch (Exception ex){System.out.println(ex);}
				}
				
			}
		}
		return  arrayToMatrix(n);
	}
	
	/**
	 * The width comes from the first row. An empty list gives null, which the invariant code
	 * treats as no rows left.
	 */
	public int[][] arrayToMatrix(ArrayList a){
		
		if(a.isEmpty()) return null;
		int[][] m=new int[a.size()][((int[])a.get(0)).length];
		for(int i=0;i<m.length;i++){
			for (int j=0;j<m[0].length;j++){
				m[i][j]=((int[])a.get(i))[j];
			}
		}
		return m;
	}
	
	private int[] aggiungi(int[] a, int[] b) throws Exception{
		int[] m=new int[a.length];
		if (a.length==b.length){
			for(int i=0;i<a.length;i++){
				m[i]=a[i]+b[i];
			}
		}
		else{
			throw new Exception("matrici non compatibili");
			}
			
		return m;
	}
	
	private boolean isZero(int a, int b, int[][] m,int col){
		//somma dei valori delle due righe nella colonna col
		if((m[a][col]+m[b][col])==0) return true;
		
		else return false;
	
		}
	/**
	 * Returns null when every row is nonzero in column i.
	 */
	private int[][] epuraMatrix(int[][] m,int i){
		//restituisce una matrice con le sole righe che hanno 0 nella colonna i
		ArrayList J=new ArrayList();
		for (int k=0;k<m.length;k++){
			if (m[k][i]==0) 
				J.add(m[k]);
			
				
		}
		
		return arrayToMatrix(J);
	}

	
		//restituisce i sifoni/trappole base: quelli che hanno almeno un posto
		//non presente anche in un altro insieme
		public static Object[] getBaseST(Object[] s){
			// Input is the flat name list from printSifoni or printTrappole. Separators "*" become
			// "-", so p-invariants count as sets too. A set is returned when at least one of its
			// names occurs only once in the joined text, that is in no other set. From {P1,P2},
			// {P2,P3} and {P2} the first two are kept and {P2} is dropped. An empty input yields
			// one empty string.
			String y="";
			Vector v=new Vector();
			
			for(int a=0;a<s.length;a++){
				y=y+((String)s[a])+" ";
				
			}
			y=y.replaceAll("\\*","-");
			if(y.endsWith(" - ")){
				y=y.substring(0, y.length()-2);
			}
			
			String Sd[]=y.split(" - ");
			String candidato;
			
			y=y.replaceAll(" -", "");
			// Padding with spaces makes the " name " search match whole names only, so P1 is not
			// found inside P12.
			y=" "+y+" ";
			
			String flat="";
			for(int i=0;i<Sd.length;i++){
				flat=Sd[i];
				String elFlat[] =flat.split(" ");
				int c=0;
				for (int x=0;x<elFlat.length;x++){
					candidato=" " + elFlat[x]+ " ";
					int cInd=y.indexOf(candidato);
					if(cInd>=0){
						// A second occurrence means the place also lies in another set. A single
						// occurrence resets c, which then cannot reach elFlat.length.
						cInd=y.indexOf(candidato,cInd+1);
						
						if(cInd>=0) c++;
						else c=0;
					}
				}
				
				if(c<elFlat.length)v.add(Sd[i]);
				
			}
			
			
			return v.toArray();
		}
		
		/**
		  * funzione che si occupa di ottenere i sifoni minimali
		  * @param s  Sifoni da verificare
		  *
		  * */
		public static Object[] getMinimalST(Object[] s) {
			// A set is kept only when no other set has all its names inside it. From {P1,P2} and
			// {P2} only {P2} survives. Two identical sets contain each other, so both are dropped.
			// An empty input still yields one empty string.
			String y = "";
			Vector v = new Vector();

			for(int a = 0; a < s.length; a++) {
			    y = y + ((String) s[a]) + " ";
			}

			y = y.replaceAll("\\*", "-");

			if(y.endsWith(" - ")) {
			    y = y.substring(0, y.length() - 2);
			}

			String[] Sd = y.split(" - "); // separo i singoli sifoni

			for(int i = 0; i < Sd.length; i++) {
			    int c = 0;
			    for(int ex = 0; ex < Sd.length; ex++) {
				if(i == ex) {
				}
				else{
				    if(sifContains(Sd[i], Sd[ex]))
					c++;
				}
			    }

			    if(c == 0) {
				v.add(Sd[i]);
				
			    }
			}

			return v.toArray();
		    }
		/**
		 * True when every space-separated name of b appears in a as a whole name. Padding a with
		 * spaces avoids partial matches.
		 */
		private static boolean sifContains(String a,String b)
		{
			//trovo se tutti gli elementi di b appartengono ad a
			int cnt=0;
			a=" "+a+" " ;
	        
			String Cand="";
			String[] elmentsB=b.split(" ");
	        for (int uc=0;uc<elmentsB.length;uc++)
			{
				Cand=" "+elmentsB[uc]+" ";
				if (a.indexOf(Cand)>=0)
				{
					cnt++;
				}
			}
	        if (cnt<elmentsB.length) return false;
	        else return true;
		}
}
