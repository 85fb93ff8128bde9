/*
 * Builds an in-memory link graph from the Links table and computes HITS, several PageRank variants
 * and a two-level BlockRank over it, writing the scores back to bingodocuments. A graph builder
 * (GraphCreator, or GraphCreator_zd, which removes nodes without out-links) fills the shared
 * fields graph, urlcount, linkcount and zeroctr. Each calculator then reads those same fields, so
 * a graph must be built before any calculate method runs. Each node's nummer is its 1-based
 * position in graph, and finished link lists hold nummer values, so the solvers index arrays with
 * nummer-1. The solvers run a fixed number of rounds and split rows across threads that each write
 * a disjoint slice of one shared result array.
 */
package stored.linkanal;

import bingo.util.SessionBuffer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

public class WebRanker {

	/**
	 * Node array indexed by nummer-1, filled by convert or convert_zd; a second build replaces it,
	 * and later scores then cover only the new node set.
	 */
	private Webnode[] graph;
	/**
	 * Node count; it sizes graph and every per-node score and weight array.
	 */
	private int urlcount;
	/**
	 * Number of stored links; it sizes the index and values arrays, so it must equal the total
	 * length of all link_from lists of the current graph.
	 */
	private int linkcount;
 	private Connection oc;
 	/**
 	 * Rows per JDBC batch; the constructor replaces this default with the session value, which
 	 * must be positive because the store loops take count % batchSize.
 	 */
 	private int batchSize=100;
 	/**
 	 * Number of nodes with out_deg 0; the dangling-node solvers size their index array with it, so
 	 * it must match the graph currently in place.
 	 */
 	private int zeroctr;
 	/**
 	 * Static, so every instance shares it; main assigns it once before the constructor assigns it
 	 * again.
 	 */
 	private static SessionBuffer session;
 	
	//Konstruktor für Datenimport
	public WebRanker(){

    	// The connection and batch size are copied into fields here once, so every later query and
    	// update goes through this one connection.
    	session = SessionBuffer.getInstance();
    	oc = session.getDBConnection();
    	batchSize = session.getBatchSize();
  
	}
	
	/**
	 * Writes rank[i] as PageRank of graph[i]. A batch is flushed every batchSize rows, and the
	 * rest is flushed at the end. The single commit at the end means a failure loses the whole
	 * update.
	 */
	private void storePageRank(float[] rank){
	    	int count = 0;
	    	try {
	    		// rank[i] is written for graph[i] because every solver fills slot i for the node
	    		// at position i.
	    		PreparedStatement pstmt = oc.prepareStatement("UPDATE bingodocuments SET PageRank=? Where ID=?");
	    		for (int i=0; i<graph.length;i++){
	    			pstmt.setDouble(1,(double)rank[i]);
	    			pstmt.setLong(2,graph[i].id);
	    			pstmt.addBatch();
	    			count++;

	    			// count equals i+1, so with batchSize 100 and 250 nodes batches run after rows
	    			// 100 and 200, and the call after the loop sends the last 50.
	    			if (count % batchSize ==0){
	    				pstmt.executeBatch();
	    			}
	    		}

	    		pstmt.executeBatch();
	    		pstmt.close();
	    		oc.commit();
	    		pstmt=null;
	    	} catch (SQLException e) {
	    		e.printStackTrace();
	    	}
	}

	//Knoten für Graphspeicherung
	public class Webnode{
		/**
		 * Document ID as read from the Links table; it is the key used to write scores back.
		 */
		long id;
		int in_deg=0;
		int out_deg=0;
		/**
		 * 1-based position in graph; link lists refer to nodes by this number, so graph[nummer-1]
		 * is the node itself.
		 */
		int nummer;
		/**
		 * Holds Integer nummer values of targets once a graph is finished; while GraphCreator_zd
		 * runs it holds Long IDs until convert_zd rewrites them.
		 */
		ArrayList link_to;
		ArrayList link_from;
		
		/**
		 * in and out only set the initial list capacities and the degree fields; both lists start
		 * empty and are filled by the import step.
		 */
		public Webnode (long bez, int in, int out, int nr){
			id=bez;
			in_deg=in;
			out_deg=out;
			link_from=new ArrayList(in);
			link_to= new ArrayList(out);
			nummer=nr;
		}
		
		/**
		 * Leaves nummer at 0, so a node built this way has no slot in graph until nummer is
		 * assigned.
		 */
		public Webnode (long bez, int in, int out){
			id=bez;
			in_deg=in;
			out_deg=out;
			link_from=new ArrayList(in);
			link_to= new ArrayList(out);
		}
		
	}
	
	//Block-Profile ID zu Wert
	public class BlockPer {
		/**
		 * Looked up in topictest, so it has to be a class_id value from bingodocuments; calcFinal
		 * skips entries whose cid is not found there.
		 */
		Integer cid;
		/**
		 * Raw weight; calcFinal divides the weights of all known cids by their sum.
		 */
		float value;

		public BlockPer (int id, float val){
			cid = new Integer (id);
			value = val;
		}
	}
	
	//Parsefunktion
	public Long parseIDObj (String str){
		java.util.StringTokenizer st = new java.util.StringTokenizer(str,"-G");
		long dir = Long.parseLong(st.nextToken());
		long fil = Long.parseLong(st.nextToken());
		long doc = Long.parseLong(st.nextToken());
		// dir starts at bit 40, fil at bit 32, doc fills the low bits; the parts stay apart only
		// while doc < 2^32 and fil < 256. Example: "1-2-3" gives 1099511627776 + 8589934592 + 3 =
		// 1108101562371.
		long id = (dir << 40) + (fil << 32) + doc;
		return new Long (id);
	}

	//Parsefunktion
	public long parseID (String str){
		java.util.StringTokenizer st = new java.util.StringTokenizer(str,"-G");
		long dir = Long.parseLong(st.nextToken());
		long fil = Long.parseLong(st.nextToken());
		long doc = Long.parseLong(st.nextToken());
		long id = (dir << 40) + (fil << 32) + doc;
		return id;
	}

	//Graph-Erzeugung mit ZON
	public class GraphCreator {
		/**
		 * Maps Long document ID to its Webnode while the graph is built; convert empties it and
		 * drops it.
		 */
		HashMap graphtemp;
		
		/**
		 * Finds every node and its degrees, then creates one Webnode per node with a nummer given
		 * in HashSet iteration order.
		 */
		private void prescan (){
			HashMap resultv= new HashMap();
			HashMap resultn= new HashMap();
						
			try
			{
				Statement stmt = oc.createStatement();
				// Out-degree per source counts distinct targets, so repeated rows in Links count
				// once.
				ResultSet rset= stmt.executeQuery("SELECT ID, count(distinct LINK_ID) FROM Links GROUP BY ID");
				
				while(rset.next()) {
					//Verweiße
					resultn.put(new Long(rset.getLong(1)),new Integer(rset.getInt(2)));		
				}
				
				rset.close();
				rset=null;
				
				// In-degree per target counts distinct sources.
				rset= stmt.executeQuery("SELECT LINK_ID, count(distinct ID) FROM Links GROUP BY LINK_ID");
				
				while(rset.next()) {
					//Verlinkungen
					resultv.put(new Long(rset.getLong(1)),new Integer(rset.getInt(2)));		
				}
				
				rset.close();
				rset=null;
				stmt.close();
				stmt=null;
				
			} catch(SQLException e) {
				// On failure the maps keep whatever rows were read, and the graph is built from
				// those.
				e.printStackTrace();
			}
			
			// The node set is the union of both key sets, so a document with only in-links or only
			// out-links still becomes a node.
			HashSet hs = new HashSet();
			hs.addAll(resultn.keySet());
			hs.addAll(resultv.keySet());

			// Capacity sized so all nodes fit under HashMap's default 0.75 load factor without
			// resizing; 299 nodes give ceil(300/0.75) = 400.
			int init=(int) Math.ceil((hs.size()+1) / 0.75);
				
			graphtemp = new HashMap(init);
			
			Iterator it = hs.iterator();
			
			while (it.hasNext()){
			    
				// Incremented before use, so numbering starts at 1, and after the loop urlcount
				// equals the node count.
				urlcount++;
			    Long nodeID = (Long)it.next();
			    Integer tmp= (Integer)resultn.get(nodeID);
			    int out;
			    // An ID missing from a map had no rows on that side, so its degree is 0.
			    if (tmp == null){
			    	out=0;
			    }
			    else{
			    	out=tmp.intValue();
			    }
			    tmp = (Integer)resultv.get(nodeID);
			    int in;
			    if (tmp == null){
			    	in=0;
			    }
			    else {
			    	in=tmp.intValue();
			    }
			    long id = nodeID.longValue();
			    Webnode n = new Webnode(id,in,out,urlcount);
			    
			    graphtemp.put(nodeID, n);	
		
			}
			
			hs = null;
			resultn = null;
			resultv = null;
		}
		
		/**
		 * DISTINCT pairs match the distinct counts of prescan, so for rows without NULLs each node
		 * ends with link_to.size() equal to out_deg and link_from.size() equal to in_deg.
		 */
		private void importLinks (){
			try
			{
				Statement stmt = oc.createStatement();
				ResultSet rset= stmt.executeQuery("SELECT DISTINCT ID, LINK_ID FROM Links");
				
				while(rset.next()) {
					// Both lookups find a node because prescan registered both columns of the same
					// table.
					Webnode n1 = (Webnode)graphtemp.get(new Long(rset.getLong(1)));
					Webnode n2 = (Webnode)graphtemp.get(new Long(rset.getLong(2)));
					// Links are kept as nummer values so the solvers can index arrays with
					// nummer-1 instead of hashing IDs.
					n1.link_to.add(new Integer(n2.nummer));
					n2.link_from.add(new Integer(n1.nummer));
					linkcount++;
				}
				rset.close();
				rset=null;
				stmt.close();
				stmt=null;
				
			} catch(SQLException e) {
				e.printStackTrace();
			}
			
		}
		
		private void convert(){
			// nummer values run 1..urlcount without gaps, so every slot is filled.
			graph = new Webnode[urlcount];
			
			Iterator it = graphtemp.values().iterator();
			
			while (it.hasNext()){
				Webnode node = (Webnode) it.next();
				// zeroctr is counted here so the dangling-node solvers can size their index
				// arrays.
				if (node.out_deg==0){
					zeroctr++;
				}
				graph[node.nummer-1]=node;
				// Entries leave the map as they are placed, so the map shrinks while the array
				// fills.
				it.remove();
			}
			graphtemp = null;
		}
		
		
		/**
		 * prescan must run first, since importLinks looks nodes up in graphtemp and convert sizes
		 * graph from urlcount; the counters are reset because they are shared fields that an
		 * earlier build may have set.
		 */
		public void constructGraph (){
			
			zeroctr = 0;
			urlcount= 0;
			linkcount = 0;
			System.out.println("Start");
			prescan();
			System.out.println("begin Import");
			importLinks();
			System.out.println("begin convert");
			convert();
			
		}
	}
	
	//Graph-Erzeugung ohne ZON
	public class GraphCreator_zd {
		HashMap graphtemp;
		/**
		 * IDs of nodes with out_deg 0; constructGraph_zd creates it before prescan_zd adds to it.
		 */
		HashSet zerotest;

		/**
		 * Same node and degree scan as prescan, which also records every node without out-links in
		 * zerotest and counts them in zeroctr.
		 */
		private void prescan_zd (){

			
			HashMap resultv= new HashMap();
			HashMap resultn= new HashMap();
						
			try
			{
				Statement stmt = oc.createStatement();
				ResultSet rset= stmt.executeQuery("SELECT ID, count(distinct LINK_ID) FROM Links GROUP BY ID");
				
				while(rset.next()) {
					resultn.put(new Long(rset.getLong(1)),new Integer(rset.getInt(2)));		
				}
				rset.close();
				rset=null;
				
				rset= stmt.executeQuery("SELECT LINK_ID, count(distinct ID) FROM Links GROUP BY LINK_ID");
				
				while(rset.next()) {
					resultv.put(new Long(rset.getLong(1)),new Integer(rset.getInt(2)));		
				}
				rset.close();
				rset=null;
				stmt.close();
				stmt=null;
				
			} catch(SQLException e) {
				e.printStackTrace();
			}
			
			HashSet hs = new HashSet();
			hs.addAll(resultn.keySet());
			hs.addAll(resultv.keySet());
				  
			int init=(int) Math.ceil((hs.size()+1) / 0.75);
				
			graphtemp = new HashMap(init);
				    
			Iterator it = hs.iterator();
			
			while (it.hasNext()){
			    
				urlcount++;
			    Long nodeID = (Long)it.next();
			    Integer tmp= (Integer)resultn.get(nodeID);
			    int out;
			    if (tmp == null) out=0;
			    else out=tmp.intValue();
			    tmp = (Integer)resultv.get(nodeID);
			    int in;
			    if (tmp == null) in=0;
			    else in=tmp.intValue();
			    long id = nodeID.longValue();
			    Webnode n = new Webnode(id,in,out,urlcount);
			    
			    graphtemp.put(nodeID, n);
			    if (out==0) {
			    	zeroctr++;
			    	zerotest.add(new Long(id));
			    }
			
			}
			hs = null;
			resultn = null;
			resultv = null;
		}
		  
		private void importLinks_zd (){
			try
			{
				Statement stmt = oc.createStatement();
				ResultSet rset= stmt.executeQuery("SELECT DISTINCT ID, LINK_ID FROM Links");
				
				while(rset.next()) {
					Long fromId = new Long(rset.getLong(1));
					Long toId = new Long (rset.getLong(2));
					// A link to a node without out-links is not stored; the source's out_deg is
					// lowered instead so it keeps matching link_to. trimToSize only shrinks list
					// capacity.
					if (zerotest.contains(toId)){
						Webnode n1 = (Webnode)graphtemp.get(fromId);
						n1.out_deg--;
						n1.link_to.trimToSize();
					}
					else{
						linkcount++;
						Webnode n1 = (Webnode)graphtemp.get(fromId);
						Webnode n2 = (Webnode)graphtemp.get(toId);
						// Long IDs are stored, not nummer, because graphtrim_zd removes nodes and
						// convert_zd renumbers the rest afterwards.
						n1.link_to.add(toId);
						n2.link_from.add(fromId);
					}
				}
				rset.close();
				rset=null;
				stmt.close();
				stmt=null;
				
			} catch(SQLException e) {
				e.printStackTrace();
			}
			zerotest = null;
		}

		/**
		 * Removes nodes with out_deg 0 until a pass finds none, since each removal lowers
		 * predecessors' out_deg and can leave them without out-links. Example: A→B→C with C
		 * dangling: importLinks_zd drops B→C, so pass 1 removes C and B and lowers A to 0, pass 2
		 * removes A, pass 3 finds none. If prescan_zd found no dangling node, no pass runs.
		 */
		private void graphtrim_zd(){
			
			while (zeroctr!=0){
				zeroctr=0;
				// Nodes are collected first and removed afterwards, because removing from
				// graphtemp while iterating its values would throw
				// ConcurrentModificationException.
				zerotest = new HashSet();							
				Iterator it = graphtemp.values().iterator();
			
				while (it.hasNext()){
				Webnode node = (Webnode) it.next();
					if (node.out_deg==0){
						zeroctr++;
						zerotest.add(new Long(node.id));
					}
				}
				it = zerotest.iterator();
				while (it.hasNext()){
					Long id = (Long)it.next();
					Webnode node = (Webnode)graphtemp.get(id);
					// Only predecessors need updating: a node with out_deg 0 has no stored
					// out-links, so no link_from list refers to it.
					ArrayList al = node.link_from;
					graphtemp.remove(id);
					for (int i1 = 0; i1<al.size(); i1++){
						Long id2 = (Long)al.get(i1);
						// A predecessor still has this link and so out_deg of at least 1 at scan
						// time, so it was not removed in this pass and the lookup finds it.
						Webnode node2 = (Webnode)graphtemp.get(id2);
						// Passing a Long selects remove(Object), not remove(int index); DISTINCT
						// import leaves at most one copy.
						node2.link_to.remove(id);
						node2.out_deg--;
					}
				}
				zerotest=null;
			}
		}
		  
		/**
		 * Renumbers the surviving nodes 1..size in map order and rebuilds each with Integer nummer
		 * lists in place of the Long IDs.
		 */
		private void convert_zd(){
			int ctr = 0;
			linkcount = 0;
			HashMap test = new HashMap();
			// Trimming removed nodes, so urlcount is reset to the survivor count.
			urlcount = graphtemp.size();
			graph = new Webnode[urlcount];
			Iterator it = graphtemp.values().iterator();

			while (it.hasNext()){
				ctr++;
				Webnode node = (Webnode) it.next();
				node.nummer=ctr;
				// Maps each surviving ID to its new nummer for the translation pass below.
				test.put(new Long(node.id), new Integer(ctr));
			}

			it = graphtemp.values().iterator();
			while (it.hasNext()){
				Webnode node = (Webnode) it.next();
				// in_deg is the value from prescan_zd and trimming never lowers it; here it only
				// sizes the new list.
				Webnode newnode = new Webnode (node.id, node.in_deg, node.out_deg, node.nummer);
				ArrayList al = node.link_to;
				for (int i2 = 0; i2 < al.size(); i2++){
					Long id = (Long)al.get(i2);
					// linkcount is recounted from surviving links; each ID in link_to and
					// link_from belongs to a survivor, since graphtrim_zd removed every link to a
					// removed node and a removed node had no out-links left.
					linkcount++;
					newnode.link_to.add(test.get(id));
				}
				al=node.link_from;
				for (int i2 = 0; i2 < al.size(); i2++){
					Long id = (Long)al.get(i2);
					newnode.link_from.add(test.get(id));
				}
				graph[newnode.nummer-1]=newnode;
				it.remove();
				node=null;
			}
			graphtemp=null;
			test=null;
		}

		/**
		 * The order is fixed: prescan_zd fills zerotest, importLinks_zd drops links into it,
		 * graphtrim_zd removes dangling nodes and convert_zd renumbers; zeroctr ends at 0, since
		 * graphtrim_zd stops only then.
		 */
		public void constructGraph_zd (){
			urlcount = 0;
			linkcount = 0;
			zeroctr = 0;
			zerotest = new HashSet();			
			prescan_zd();
			importLinks_zd();
			graphtrim_zd();
			convert_zd();
		}
	}
	
	public class BlockRankCalculator {
		float[] ranktemp;
		float[] values; 
		float[] rank;
		/**
		 * Personalization vector; the solvers scale it in place by alpha, so it has to be refilled
		 * before each solve.
		 */
		float[] per;
		/**
		 * Start vector for calcPRper, which uses this array itself as its first rank.
		 */
		float[] init;
		/**
		 * Unscaled copy of per taken by the solvers; in mode true row i receives zeroinit[i] times
		 * the dangling mass.
		 */
		float[] zeroinit;
		/**
		 * Teleport weight: each round adds alpha*per and scales the link part by nalpha, here 0.8.
		 */
		float alpha=(float)0.2;
		float nalpha=1-alpha;
		float zerosum;
		/**
		 * point/index/values hold node in-links in compressed rows: row i spans point[i] to
		 * point[i+1]-1, index gives the source position and values 1/out_deg of that source.
		 */
		int[] point;
		int[] index;
		/**
		 * Bpoint/Bindex/Bvalues hold the topic-to-topic matrix in the same compressed-row form.
		 */
		int[] Bpoint;
		int[] Bindex;
		/**
		 * Topic indices whose matrix column is empty; their rank is treated as dangling mass in
		 * calcBRper.
		 */
		int[] Bzeroind;
		/**
		 * Each node's rank divided by its topic's total rank, so the values of one topic sum to 1.
		 */
		float[] localPR;
		float[] Bvalues;
		int topicctr;
		/**
		 * Maps class_id to a dense topic index 0..topicctr-1; a null class_id is a key like any
		 * other.
		 */
		HashMap topictest;
		/**
		 * Topic index for each node position.
		 */
		int[] topic;

		private class CalccBR implements Runnable {
		    int srow;
		   	int erow;
		   	boolean mod;
			   	
		     /**
		      * Thread nr covers rows nr*l to nr*l+l-1; with l=4 thread 2 covers rows 8 to 11, and
		      * run stops at topicctr.
		      */
		     public CalccBR (int nr, int l, boolean mode){
		    	 srow = nr * l;
		    	 erow = srow+l;
		    	 mod=mode;
		     }
		    
		     /**
		      * Each thread writes only its own rows of ranktemp and only reads rank, so threads
		      * share no written cell; the caller's join makes the results visible.
		      */
		     public void run(){
		    	 for (int i = srow; i < erow && i < topicctr; i++) {
		    		 float temp = 0;
		    		 for (int j = Bpoint[i];j< Bpoint[i+1];j++){
		    			 temp = temp + Bvalues[j]*rank[Bindex[j]];
		    		 }
		    		 // mode true spreads dangling mass by the personalization in zeroinit; mode
		    		 // false adds the uniform share that calcBRper has already divided by
		    		 // topicctr.
		    		 if (mod) ranktemp[i]=nalpha * (temp + zeroinit[i]*zerosum);
		    		 else ranktemp[i]=nalpha * (temp + zerosum);
		    	}
			}
		}
		  
		/**
		 * Stores the BlockRank of personalization set num as storePR does: rank[i] (node ranks
		 * after calcFinal) as PageRank of graph[i]. A later set overwrites an earlier one.
		 */
		public void storeBR(int num){
			storePageRank(rank);
		}

		  
		/**
		 * Prepares all that calcFinal needs: a global PageRank, each node's topic, each node's
		 * rank within its topic and the topic matrix in compressed rows.
		 */
		public void prepareBlockRank(int th, int iter){
		 
			per = new float[urlcount];
			float value = 1f/urlcount;
			int i;
			
			for (i=0; i<urlcount;i++) per[i]=value;
		 
		 	init=per;
		 	// mode false spreads dangling mass evenly over all nodes; this run leaves the global
		 	// PageRank in rank.
		 	calcPRper(th,iter,false);
		 	per=null;
		 	init=null;
		 	
		 	// Capacity sized so every node's class fits under the default load factor without
		 	// resizing.
		 	int temp = (int) Math.ceil((urlcount+1) / 0.75);
		 	HashMap topicnr = new HashMap (temp);
		 	topictest = new HashMap();
		 	topic = new int[urlcount];
		 	
		 	try {
		 		Statement stmt = oc.createStatement();
		 		String quer = "SELECT DISTINCT ID,class_id FROM bingodocuments";
		 		ResultSet rset= stmt.executeQuery(quer);
		 		while (rset.next()){
		 			topicnr.put(new Long(rset.getLong(1)),new Integer(rset.getInt(2)));
		 		}
		 		rset.close();
		 		rset=null;
		 		stmt.close();
		 		stmt=null;
		 	} catch(SQLException e){
		 		e.printStackTrace();
		 	}
		 	
		 	topicctr = 0;
		 	
		 	// Topics are numbered 0,1,2,... in the order their class_id first appears in graph; a
		 	// node with no bingodocuments row yields a null key, which HashMap admits, so all such
		 	// nodes share one topic.
		 	for (i=0; i<urlcount; i++){
		 		Webnode node=graph[i];
		 		Integer top = (Integer)topicnr.get(new Long(node.id));
		 		if (topictest.containsKey(top)){
		 			topic[i]=((Integer)topictest.get(top)).intValue();
		 		}
		 		else {
		 			topictest.put(top,new Integer(topicctr));
		 			topic[i]=topicctr;
		 			topicctr++;
		 		}
		 	}
		 	
		 	topicnr=null;
		 	float[] prsum = new float [topicctr];
		 	float[] valpertopic = new float[topicctr];
		 	for(i=0; i<topicctr; i++) valpertopic[i]=0;
		 	for(i=0; i<topicctr; i++) prsum[i]=0;
		 	for (i=0; i<urlcount; i++){
		 		prsum[topic[i]]=prsum[topic[i]]+rank[i];
		 		valpertopic[topic[i]]++;
		 	}
		 	// Turns node counts into shares: 4 of 10 nodes gives 0.4.
		 	for(i=0; i<topicctr; i++) valpertopic[i]=valpertopic[i]/urlcount;

		 	localPR=new float[urlcount];

		 	for (i=0; i<urlcount; i++){
		 		// Ranks 0.02 and 0.06 in a topic whose ranks sum to 0.08 give 0.25 and 0.75.
		 		localPR[i]=rank[i]/prsum[topic[i]];
		 	}
		 	prsum=null;
		 	// rank is cleared; calcFinal computes it again for each personalization set.
		 	rank=null;

		 	float[][] matrix = new float[topicctr][topicctr];
		 	
		 	for (i=0; i<topicctr; i++){
		 		for (int j=0; j<topicctr; j++){
		 			matrix[i][j]=0f;
		 		}
		 	}
		 	
		 	
		 	int topicfrom;
		 	int topicto;
		 	// matrix[to][from] adds localPR[i]/out_deg for each out-link, and a dangling node
		 	// spreads its localPR over all topics by node share, so each column sums to its
		 	// topic's localPR total of 1.
		 	for (i=0; i<urlcount; i++){
		 		Webnode node = graph[i];
		 		topicfrom=topic[i];
		 		if (node.out_deg!=0){
		 			value = 1f/node.out_deg;
		 			ArrayList al = node.link_to;
		 			for (int j=0; j<al.size(); j++){
		 				// Stored link values are nummer, so subtracting 1 gives the array
		 				// position.
		 				int id=(Integer)al.get(j)-1;
		 				topicto=topic[id];
		 				matrix[topicto][topicfrom]=matrix[topicto][topicfrom]+localPR[i]*value;
		 			}
		 		} else {
		 			for (int j=0; j<topicctr; j++){
		 				matrix[j][topicfrom]=matrix[j][topicfrom]+localPR[i]*valpertopic[j];
		 			}
		 		}
		 	}
		 	
		 	valpertopic = null;

		 	int[] zerotemp = new int[topicctr];
		 	int laufnr = 0;
		 	int cellctr=0;
		 	// Counts non-zero cells per column; a column with none marks a topic without outgoing
		 	// weight. temp, the int from the capacity step, is reused as the counter.
		 	for (i=0; i<topicctr; i++){
		 		temp=0;
		 		for (int j=0; j<topicctr; j++){
		 			if (matrix[j][i]!=0){
		 				cellctr++;
		 				temp++;
		 			}
		 		}
		 		if (temp==0){
		 			zerotemp[laufnr]=i;
		 			laufnr++;
		 		}
		 	}
		 	 
		 	Bzeroind=new int[laufnr];

		 	for(i=0; i<laufnr; i++){
		 		Bzeroind[i]=zerotemp[i];
		 	}
		 	
		 	zerotemp=null;
		 	
		 	laufnr=0;

		 	Bpoint= new int[topicctr+1];
		 	Bindex = new int[cellctr];
		 	Bvalues = new float[cellctr];
		 	
		 	// Rows are written in order; e.g. if row 0 has non-zero columns 1 and 2, Bpoint[0]=0,
		 	// Bindex[0..1]={1,2} and Bpoint[1]=2.
		 	for (i=0; i<topicctr;i++){
		 		Bpoint[i]=laufnr;
		 		for (int j=0; j<topicctr;j++){
		 			value=matrix[i][j];
		 			if (value!=0){
		 				Bvalues[laufnr]=value;
		 				Bindex[laufnr]=j;
		 				laufnr++;
		 			}
		 		}
		 	}
		 	// The closing entry makes Bpoint[i+1] the end of row i for the last row too.
		 	Bpoint[topicctr]=laufnr;
		 	
		 	matrix=null;
		  }
		  
		  /**
		   * Turns one personalization set into node ranks: topic weights are normalized, a
		   * topic-level rank is solved, and its result seeds and personalizes a node-level
		   * PageRank. prepareBlockRank must run first, since topictest, topic, localPR and the B
		   * arrays come from it.
		   */
		  public void calcFinal(int th, int iter, BlockPer[] perob){
			  
			  float sum=0;
			  int topicanz=topictest.size();
			  float[] pers=new float[topicanz];
			  
			  int i;
			  
			  for (i=0; i<topicanz; i++) pers[i]=0;
			  for (i=0; i<perob.length; i++){
				  BlockPer pero=perob[i];
				  // An unknown cid is skipped; a repeated cid keeps the last value in pers while
				  // every value is added to sum.
				  if (topictest.containsKey(pero.cid)){
					  int temp = ((Integer)topictest.get(pero.cid)).intValue();
					  pers[temp]=pero.value;
					  sum=sum+pero.value;
					 }
			  }
			  
			  // No known cid or only zero weights gives every topic the same weight 1/topicanz.
			  if (sum==0){
				  for (i=0; i<topicanz; i++) pers[i]=(float)1/topicanz;
			  }
			  
			  else{
				  // Weights 2 and 6 become 0.25 and 0.75.
				  for (i=0; i<topicanz; i++) pers[i]=pers[i]/sum;
			  }
			  
			  // A copy is passed because calcBRper scales per in place, while pers must stay
			  // unscaled for the node-level step.
			  per=pers.clone();
			  
			  calcBRper(th, iter, true);
			  
			  init=new float[urlcount];
			  
			  for (i=0; i<urlcount; i++){
				  // Start vector: topic rank times the node's share in that topic; topic rank 0.3
				  // and localPR 0.25 give 0.075.
				  init[i]=rank[topic[i]]*localPR[i];
			  }
			  
			  per=new float[urlcount];
			  
			  for(i=0; i<urlcount; i++){
				  // Node-level personalization spreads each topic's weight over its nodes by
				  // localPR.
				  per[i]=pers[topic[i]]*localPR[i];
			  }
			  
			  calcPRper(th,iter,true);			  

		  }

		 /**
		  * Runs iter rounds of power iteration over topics with no convergence test; each round
		  * gives rank'[i] = nalpha*(sum of B[i][j]*rank[j] + dangling share) + alpha*per[i]. th
		  * must be at least 1, or no row is computed and rank holds only the teleport part.
		  */
		 public void calcBRper(int th, int iter, boolean mode){
			 		 					
		 	int i;
		 	int maxiter = iter;
		 	int threads = th;
		 	
		 	float temp = (float) 1/topicctr;

		 	zeroinit=new float[topicctr];
		 	rank=new float[topicctr];
		 	
		 	for (i=0; i<topicctr; i++){
		 		rank[i]=temp;
		 		// zeroinit takes per before it is scaled by alpha.
		 		zeroinit[i]=per[i];
		 		per[i]=per[i]*alpha;
		 	}
		 			 			 	
		 	// Rows per thread, rounded up: 10 topics and 3 threads give 4, so threads cover rows
		 	// 0-3, 4-7 and 8-9.
		 	int laenge = (int) Math.ceil((double)topicctr/threads);
		 	
		 	for (i=0; i<maxiter; i++){
		 		zerosum=0;
		 		// Sums the rank of topics with empty columns, using rank from the previous round.
		 		for (int j=0; j<Bzeroind.length; j++){
		 			zerosum=zerosum+rank[Bzeroind[j]];
		 		}
		 		if (!mode) zerosum=zerosum/topicctr;
		 		// A new array each round lets workers write results while rank still holds the
		 		// previous round.
		 		ranktemp = new float[topicctr];
		 		try {
		 			Thread [] t = new Thread[threads];
		 			int j;
		 			for (j=0; j<threads; j++){
		 				t[j] = new Thread (new CalccBR(j,laenge,mode));
		 				t[j].start();
		 			}
		 			for (j=0; j<threads; j++){
		 				t[j].join();
		 			}
		 		} catch (InterruptedException ie) {
		 			ie.printStackTrace();
		 		}
		 		for (int j=0; j<topicctr;j++){
		 			// Teleport is added only after all threads have joined.
		 			ranktemp[j]=ranktemp[j]+per[j];
		 		}
		 		rank = ranktemp;
		 	}
		 	ranktemp=null;
		 }
		  
		private class CalccPR implements Runnable {
			int srow;
			int erow;
			boolean mod;

			/**
			 * Same row split as CalccBR, over urlcount node rows.
			 */
			public CalccPR (int nr, int l, boolean mode){
				srow = nr * l;
				erow = srow+l;
				mod=mode;
			}
			   
			public void run(){
				for (int i = srow; i < erow && i < urlcount; i++) {
					float temp = 0;
					for (int j = point[i];j<point[i+1];j++){
						temp = temp + values[j]*rank[index[j]];
					}
					// mode true weights the dangling mass by zeroinit[i]; mode false adds the
					// share already divided by urlcount.
					if (mod) ranktemp[i]=nalpha * (temp + zeroinit[i]*zerosum);
					else ranktemp[i]=nalpha * (temp + zerosum);
				}
			}
		}
		  
		  /**
		   * Node-level counterpart of calcBRper; rank starts from init. zeroctr must equal the
		   * number of nodes with out_deg 0 in graph, as convert leaves it, since zeroind has
		   * exactly that length.
		   */
		  public void calcPRper(int th, int iter, boolean mode){
			 			 

		    	int i;
		    	int maxiter = iter;
		    	int threads = th;
		    	
		    	int[] outde = new int[urlcount];
		    	int[] zeroind = new int[zeroctr];
		    	zeroinit = new float[urlcount];
		    	rank = init;

		    	int j = 0;
		    	
		    	for (i=0; i<urlcount;i++){
		    		Webnode node = graph[i];
		    		outde [i]=node.out_deg;
		    		if (node.out_deg==0){
		    			zeroind[j]=i;
		    			j++;
		    		}
		    		// zeroinit takes per before the scaling on the next line.
		    		zeroinit[i]=per[i];
		    		per[i]=per[i]*alpha;
		    	}

		    	// CalccPR never reads zeroinit in mode false.
		    	if (!mode) zeroinit=null;

		    	int laufnr = 0;
		    	
		    	point = new int [urlcount+1];
		    	index = new int [linkcount];
		    	values = new float [linkcount];
		    	
		    	for (i=0; i<urlcount;i++){
		    		point[i]=laufnr;
		    		Webnode node = graph[i];
		    		ArrayList al = node.link_from;
		    		// Sorting puts each row's source positions in ascending order; it sorts the
		    		// node's own list in graph in place.
		    		Collections.sort(al);
		    		
		    		for (j=0; j<al.size(); j++){
		    			int id2 = (Integer)al.get(j)-1;
		    			// A source with out_deg 4 passes a quarter of its rank along each link, so
		    			// values gets 0.25.
		    			float temp = 1f/outde[id2];
		    			values[laufnr]=temp;
		    			index[laufnr]=id2;
		    			laufnr++;
		    		}
		    	}
		    	
		    	// The closing entry makes point[i+1] the end of row i for the last node.
		    	point[urlcount]=laufnr;
		    	outde=null;
		    	
		    	int laenge = (int) Math.ceil((double)urlcount/threads);

		    	for (i=0; i<maxiter; i++){
		    		zerosum=0;
		    		// Dangling mass is taken from the previous round's rank before the workers
		    		// start.
		    		for (j=0; j<zeroctr; j++){
		    			zerosum=zerosum+rank[zeroind[j]];
		    		}
		    		if (!mode) zerosum=zerosum/urlcount;
		    		ranktemp = new float[urlcount];
		    		try {
		    			Thread [] t = new Thread[threads];
		    			for (j=0; j<threads; j++){
		    				t[j] = new Thread (new CalccPR(j,laenge,mode));
		    				t[j].start();
		    			}
		    			for (j=0; j<threads; j++){
		    				t[j].join();
		    			}
		    		} catch (InterruptedException ie) {
		    			ie.printStackTrace();
		    		}
		    		for (j=0; j<urlcount;j++){
		    			ranktemp[j]=ranktemp[j]+per[j];
		    		}
		    		
		    		rank = ranktemp;
		    	}
		    	values=null;
		    	index=null;
		    	point=null;
		    	ranktemp=null;
		  }

		  /**
		   * Same steps as prepareBlockRank for a graph with no dangling nodes, as createGraph_zd
		   * leaves it, so there is no node-share spreading and no empty-column list.
		   */
		  public void prepareBlockRank_zd(int th, int iter){
			 
				per = new float[urlcount];
				float value = 1f/urlcount;
				int i;
				
				for (i=0; i<urlcount;i++) per[i]=value;
			 
			 	init=per;
			 	calcPRper_zd(th,iter);
			 	per=null;
			 	init=null;
			 	
			 	int temp = (int) Math.ceil((urlcount+1) / 0.75);
			 	HashMap topicnr = new HashMap (temp);
			 	topictest = new HashMap();
			 	topic = new int[urlcount];
			 	
			 	try {
			 		Statement stmt = oc.createStatement();
			 		String quer = "SELECT DISTINCT ID,class_id FROM bingodocuments";
			 		ResultSet rset= stmt.executeQuery(quer);
			 		while (rset.next()){
			 			topicnr.put(new Long(rset.getLong(1)),new Integer(rset.getInt(2)));
			 		}
			 		rset.close();
			 		rset=null;
			 		stmt.close();
			 		stmt=null;
			 	} catch(SQLException e){
			 		e.printStackTrace();
			 	}
			 	
			 	topicctr = 0;
			 	
			 	for (i=0; i<urlcount; i++){
			 		Webnode node=graph[i];
			 		Integer top = (Integer)topicnr.get(new Long(node.id));
			 		if (topictest.containsKey(top)){
			 			topic[i]=((Integer)topictest.get(top)).intValue();
			 		}
			 		else {
			 			topictest.put(top,new Integer(topicctr));
			 			topic[i]=topicctr;
			 			topicctr++;
			 		}
			 	}
			 	
			 	topicnr=null;
			 	float[] prsum = new float [topicctr];
			 	for(i=0; i<topicctr; i++) prsum[i]=0;
			 	for (i=0; i<urlcount; i++){
			 		prsum[topic[i]]=prsum[topic[i]]+rank[i];
			 	}

			 	localPR=new float[urlcount];

			 	for (i=0; i<urlcount; i++){
			 		localPR[i]=rank[i]/prsum[topic[i]];
			 	}
			 	prsum=null;
			 	rank=null;

			 	float[][] matrix = new float[topicctr][topicctr];

			 	for (i=0; i<topicctr; i++){
			 		for (int j=0; j<topicctr; j++){
			 			matrix[i][j]=0f;
			 		}
			 	}
			 	
			 	int topicfrom;
			 	int topicto;
			 	for (i=0; i<urlcount; i++){
			 		Webnode node = graph[i];
			 		topicfrom=topic[i];
			 		// out_deg is at least 1 here after trimming, so each column still sums to its
			 		// topic's localPR total of 1.
			 		value = 1f/node.out_deg;
	 				ArrayList al = node.link_to;
	 				for (int j=0; j<al.size(); j++){
	 					int id=(Integer)al.get(j)-1;
	 					topicto=topic[id];
	 					matrix[topicto][topicfrom]=matrix[topicto][topicfrom]+localPR[i]*value;
	 				}
			 	}
			 	 

			 	// Counts non-zero cells to size Bindex and Bvalues; counting by rows gives the
			 	// same total as by columns.
			 	int cellctr=0;
			 	for (i=0; i<topicctr; i++){
			 		for (int j=0; j<topicctr; j++){
			 			if (matrix[i][j]!=0){
			 				cellctr++;
			 			}
			 		}
			 	}
			 	
			 	int laufnr=0;

			 	Bpoint= new int[topicctr+1];
			 	Bindex = new int[cellctr];
			 	Bvalues = new float[cellctr];
			 	
			 	for (i=0; i<topicctr;i++){
			 		Bpoint[i]=laufnr;
			 		for (int j=0; j<topicctr;j++){
			 			value=matrix[i][j];
			 			if (value!=0){
			 				Bvalues[laufnr]=value;
			 				Bindex[laufnr]=j;
			 				laufnr++;
			 			}
			 		}
			 	}
			 	Bpoint[topicctr]=laufnr;
			 	
			 	matrix=null;
			  }
			  
			  /**
			   * Same as calcFinal, using the solvers without a dangling-mass term;
			   * prepareBlockRank_zd must run first.
			   */
			  public void calcFinal_zd(int th, int iter, BlockPer[] perob){
				  
				  float sum=0;
				  int topicanz=topictest.size();
				  float[] pers=new float[topicanz];
				  
				  int i;
				  
				  for (i=0; i<topicanz; i++) pers[i]=0;
				  for (i=0; i<perob.length; i++){
					  BlockPer pero=perob[i];
					  if (topictest.containsKey(pero.cid)){
						  int temp = ((Integer)topictest.get(pero.cid)).intValue();
						  pers[temp]=pero.value;
						  sum=sum+pero.value;
					 }
				  }
				  
				  if (sum==0){
					  for (i=0; i<topicanz; i++) pers[i]=(float)1/topicanz;
				  }
				  else{
					  for (i=0; i<topicanz; i++) pers[i]=pers[i]/sum;
				  }
				  
				  per=pers.clone();
				  
				  calcBRper_zd(th, iter);
				  
				  init=new float[urlcount];
				  
				  for (i=0; i<urlcount; i++){
					  init[i]=rank[topic[i]]*localPR[i];
				  }
				  
				  per=new float[urlcount];
				  
				  for(i=0; i<urlcount; i++){
					  per[i]=pers[topic[i]]*localPR[i];
				  }
				  
				  calcPRper_zd(th,iter);			  

			  }
			  
			  private class CalccBR_zd implements Runnable {
				    int srow;
				   	int erow;
					   	
				     public CalccBR_zd (int nr, int l){
				    	 srow = nr * l;
				    	 erow = srow+l;
				     }
				    
				     public void run(){
				    	 for (int i = srow; i < erow && i < topicctr; i++) {
				    		 float temp = 0;
				    		 for (int j = Bpoint[i];j< Bpoint[i+1];j++){
				    			 temp = temp + Bvalues[j]*rank[Bindex[j]];
				    		 }
				    		 // No dangling term, since the trimmed graph leaves no empty column.
				    		 ranktemp[i]=nalpha * temp;
				    	}
					}
				}
			  		  
			  /**
			   * Same iteration as calcBRper without dangling handling; per is scaled in place by
			   * alpha.
			   */
			  public void calcBRper_zd(int th, int iter){
				 			 					
			 	int i;
			 	int maxiter = iter;
			 	int threads = th;
			 	
			 	float temp = (float) 1/topicctr;

			 	rank = new float[topicctr];
			 	
			 	for (i=0; i<topicctr; i++){
			 		rank[i]=temp;
			 		per[i]=per[i]*alpha;
			 	}
			 			 			 	
			 	int laenge = (int) Math.ceil((double)topicctr/threads);
			 	
			 	for (i=0; i<maxiter; i++){
			 		ranktemp = new float[topicctr];
			 		try {
			 			Thread [] t = new Thread[threads];
			 			int j;
			 			for (j=0; j<threads; j++){
			 				t[j] = new Thread (new CalccBR_zd(j,laenge));
			 				t[j].start();
			 			}
			 			for (j=0; j<threads; j++){
			 				t[j].join();
			 			}
			 		} catch (InterruptedException ie) {
			 			ie.printStackTrace();
			 		}
			 		for (int j=0; j<topicctr;j++){
			 			ranktemp[j]=ranktemp[j]+per[j];
			 		}
			 		rank = ranktemp;
			 	}
			 	ranktemp=null;
			 }
			  
			private class CalccPR_zd implements Runnable {
				int srow;
				int erow;

				public CalccPR_zd (int nr, int l){
					srow = nr * l;
					erow = srow+l;
				}
				   
				public void run(){
					for (int i = srow; i < erow && i < urlcount; i++) {
						float temp = 0;
						for (int j = point[i];j<point[i+1];j++){
							temp = temp + values[j]*rank[index[j]];
						}
						// Rank flows only along links; every node has an out-link after trimming,
						// so no mass is lost.
						ranktemp[i]=nalpha * temp;
					}
				}
			}
			  
			  /**
			   * Same as calcPRper for a graph with no dangling nodes; it ignores zeroctr and the
			   * mode flag.
			   */
			  public void calcPRper_zd(int th, int iter){
				 			 

			    	int i;
			    	int maxiter = iter;
			    	int threads = th;
			    	
			    	int[] outde = new int[urlcount];
			    	rank = init;

			    	int j = 0;
			    	
			    	for (i=0; i<urlcount;i++){
			    		Webnode node = graph[i];
			    		outde [i]=node.out_deg;
			    		per[i]=per[i]*alpha;
			    	}

			    	int laufnr = 0;
			    	
			    	point = new int [urlcount+1];
			    	index = new int [linkcount];
			    	values = new float [linkcount];
			    	
			    	for (i=0; i<urlcount;i++){
			    		point[i]=laufnr;
			    		Webnode node = graph[i];
			    		ArrayList al = node.link_from;
			    		Collections.sort(al);
			    		
			    		for (j=0; j<al.size(); j++){
			    			int id2 = (Integer)al.get(j)-1;
			    			float temp = 1f/outde[id2];
			    			values[laufnr]=temp;
			    			index[laufnr]=id2;
			    			laufnr++;
			    		}
			    	}
			    	
			    	point[urlcount]=laufnr;
			    	outde=null;
			    	
			    	int laenge = (int) Math.ceil((double)urlcount/threads);

			    	for (i=0; i<maxiter; i++){
			    		ranktemp = new float[urlcount];
			    		try {
			    			Thread [] t = new Thread[threads];
			    			for (j=0; j<threads; j++){
			    				t[j] = new Thread (new CalccPR_zd(j,laenge));
			    				t[j].start();
			    			}
			    			for (j=0; j<threads; j++){
			    				t[j].join();
			    			}
			    		} catch (InterruptedException ie) {
			    			ie.printStackTrace();
			    		}
			    		for (j=0; j<urlcount;j++){
			    			ranktemp[j]=ranktemp[j]+per[j];
			    		}
			    		
			    		rank = ranktemp;
			    	}
			    	values=null;
			    	index=null;
			    	point=null;
			    	ranktemp=null;
			  }

	}
	
	//Übersicht über Pagerank-Berechnung
	public class PageRankCalculator{
		  
		float[] ranktemp;
		float[] values; 
		float[] rank;
		float alpha=(float)0.2;
		float nalpha=1-alpha;
		int[] point;
		int[] index;
		/**
		 * Positions of nodes with out_deg 0, sized by zeroctr.
		 */
		int[] zeroind;
		/**
		 * Per-node share of the dangling mass, set before each round's workers start.
		 */
		float zerosum;
		/**
		 * Dangling share for topic nodes in calcPageRankper, factor times the share of other
		 * nodes.
		 */
		float zerotopic;
		/**
		 * Positions of nodes in the chosen class, boxed as Integer for the workers' lookups.
		 */
		HashSet itopic;
		/**
		 * SVM weight per node in calcPageRanksvm: 1 for nodes outside the class.
		 */
		float[] init;
		  
		  private class Calcc implements Runnable {
		    int srow;
		   	int erow;
		   	
		     /**
		      * Thread nr covers rows nr*l up to nr*l+l-1; run stops at urlcount.
		      */
		     public Calcc (int nr, int l){
		    	 srow = nr * l;
		    	 erow = srow+l;
		     }
		    
		     public void run(){
		    	 for (int i = srow; i < erow && i < urlcount; i++) {
		    		 float temp = 0;
		    		 for (int j = point[i];j<point[i+1];j++){
		    			 temp = temp + values[j]*rank[index[j]];
		    		 }
		    		 // With N=4, one dangling node of rank 0.25 gives zerosum 0.0625, added to
		    		 // every node's link sum before the 0.8 factor.
		    		 ranktemp[i]=nalpha * (temp + zerosum);
		    	}
			}
		}
		  
		  private class Calccper implements Runnable {
			    int srow;
			   	int erow;
				   	
			     public Calccper (int nr, int l){
			    	 srow = nr * l;
			    	 erow = srow+l;
			     }
			    
			     public void run(){
			    	 for (int i = srow; i < erow && i < urlcount; i++) {
			    		 float temp = 0;
			    		 for (int j = point[i];j<point[i+1];j++){
			    			 temp = temp + values[j]*rank[index[j]];
			    		 }
			    		 // Topic nodes take zerotopic, others zerosum, so dangling mass follows
			    		 // the same factor:1 weighting as the teleport vector.
			    		 if (itopic.contains(new Integer (i))){
			    			 ranktemp[i]=nalpha * (temp + zerotopic);
			    		 } else {
			    			 ranktemp[i]=nalpha * (temp + zerosum);
			    		 }
			    	}
				}
			}
		  
		  private class Calccsvm implements Runnable {
			    int srow;
			   	int erow;
			   	boolean mod;
				   	
			     public Calccsvm (int nr, int l, boolean mode){
			    	 srow = nr * l;
			    	 erow = srow+l;
			    	 mod=mode;
			     }
			    
			     public void run(){
			    	 for (int i = srow; i < erow && i < urlcount; i++) {
			    		 float temp = 0;
			    		 for (int j = point[i];j<point[i+1];j++){
			    			 temp = temp + values[j]*rank[index[j]];
			    		 }
			    		 if (mod){
			    			 if (itopic.contains(new Integer (i))){
			    				 // In mode true zerosum was divided by svmsum, so a class node
			    				 // gets init[i] times that share and any other node one share,
			    				 // with weight 1.
			    				 ranktemp[i]=nalpha * (temp + init[i]*zerosum);
			    			 } else {
			    				 ranktemp[i]=nalpha * (temp + zerosum);
			    			 }
			    		 }
			    		 else ranktemp[i]=nalpha * (temp + zerosum);
			    	}
				}
			}
		  
		  private class Calcc_zd implements Runnable {
			    int srow;
			   	int erow;
			   	
			     public Calcc_zd (int nr, int l){
			    	 srow = nr * l;
			    	 erow = srow+l;
			     }
			    
			     public void run(){
			    	 for (int i = srow; i < erow && i < urlcount; i++) {
			    		 float temp = 0;
			    		 for (int j = point[i];j<point[i+1];j++){
			    			 temp = temp + values[j]*rank[index[j]];
			    		 }
			    		 // No dangling term; the calling methods assume a graph with no dangling
			    		 // nodes.
			    		 ranktemp[i]=nalpha * temp;
			    	}
				}
			}
		  
		  public void storePR(){
			  storePageRank(rank);
		  }
		  
		  /**
		   * Standard PageRank: start 1/N, teleport alpha/N and dangling mass spread evenly, for
		   * iter rounds. The total stays 1, as each round passes on 0.8 of all mass and adds 0.2;
		   * zeroctr must match the current graph.
		   */
		  public void calcPageRankmt(int th, int iter){
			  
			  int i;
			  int j;
			  int maxiter = iter;
			  int threads = th;
			  // With N=4 every node gets 0.2/4 = 0.05 teleport per round.
			  float per = alpha/(float)urlcount;
			  float temp;
			  
			  zeroind = new int[zeroctr];
			  j = 0;
			  
			  int[] outde = new int[urlcount];
				
			  for (i=0; i<urlcount;i++){
				Webnode node = graph[i];
				if (node.out_deg==0){
					zeroind[j]=i;
					j++;
				}
				outde [i]=node.out_deg;
			}
			  
			int laufnr = 0;
			  	
			point = new int [urlcount+1];
			index = new int [linkcount];
			values = new float [linkcount];
			  	
			rank=new float[urlcount];
			temp=(float) 1/urlcount;
			for (i=0; i<urlcount; i++){
				rank[i]=temp;
			}
			  	
			for (i=0; i<urlcount; i++){
				point[i]=laufnr;
				Webnode node = graph[i];
				ArrayList al = node.link_from;
				Collections.sort(al);
			    		
				for (j=0; j<al.size(); j++){
					int id2 = (Integer)al.get(j)-1;
					temp = 1f/outde[id2];
					values[laufnr]=temp;
					index[laufnr]=id2;
					laufnr++;
				}
			}
			    	
			point[urlcount]=laufnr;
			outde=null;
			    	
			int laenge = (int) Math.ceil((double)urlcount/threads);
			    	
			for (i=0; i<maxiter; i++){
				zerosum=0;
				for (j=0; j<zeroctr; j++){
					zerosum=zerosum+rank[zeroind[j]];
				}
				// Dangling mass is spread evenly over all N nodes.
				zerosum=zerosum/(float)urlcount;
				ranktemp = new float[urlcount];
				try {
					Thread [] t = new Thread[threads];
					for (j=0; j<threads; j++){
						t[j] = new Thread (new Calcc(j,laenge));
						t[j].start();
					}
					for (j=0; j<threads; j++){
						t[j].join();
					}
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				for (j=0; j<urlcount;j++){
					ranktemp[j]=ranktemp[j]+per;
				}
			    		
				rank = ranktemp;
			}
			values=null;
			index=null;
			point=null;
			zeroind=null;
			ranktemp=null;
		  }
		  
		  /**
		   * PageRank where documents of classes whose Name starts with cname get factor times the
		   * teleport and dangling weight of other nodes; factor 1 gives plain PageRank.
		   */
		  public void calcPageRankper(int th, int iter, String cname, float factor){
			  
			  	int i;
			  	int j;
			  	int maxiter = iter;
			  	int threads = th;			  	
			  	
			  	float[] per = new float[urlcount];
			  	zeroind = new int[zeroctr];
			  	
			  	HashSet topic = new HashSet();
			  	
			  	try {
			  		PreparedStatement stmt = oc.prepareStatement(
							"SELECT DISTINCT B.ID FROM Classes A, bingodocuments B WHERE A.Class_ID = B.class_id AND A.Name LIKE ?");
			  		// LIKE with a trailing '%' matches names starting with cname; any '%' or '_'
			  		// inside cname also act as wildcards.
			  		stmt.setString(1, cname + "%");
			  		ResultSet rset= stmt.executeQuery();
			  		
			  		while (rset.next()){
			  			topic.add(new Long(rset.getLong(1)));
			  		}
			  		rset.close();
			  		rset=null;
			  		stmt.close();
			  		stmt=null;
			  	} catch(SQLException e){
			  		e.printStackTrace();
			  	}
			  	
			  	// Only documents of the class that are nodes of the graph get the topic weight.
			  	int topctr = 0;
			  	for (i=0; i<urlcount; i++) if (topic.contains(new Long(graph[i].id))) topctr++;
			  	// Total weight when topic nodes weigh factor and the others 1.
			  	float sum = urlcount+(factor-1)*topctr;
			  	
			  	// N=10, 2 topic nodes and factor 3 give sum 14, so pernormal = 0.2/14 ≈ 0.0143 and
			  	// pertopic = 0.6/14 ≈ 0.0429; 8*0.0143 + 2*0.0429 = 0.2.
			  	float pernormal = alpha/sum;
			  	float pertopic = alpha * (factor/sum);
			  	float temp;			  	
			  	
			  	j = 0;
			  	
			  	int[] outde = new int[urlcount];
			  	itopic = new HashSet();
				
				for (i=0; i<urlcount;i++){
					Webnode node = graph[i];
					if (node.out_deg==0){
						zeroind[j]=i;
						j++;
					}
					outde [i]=node.out_deg;
					if (topic.contains(new Long(node.id))){
					  	per[i]=pertopic;
					  	itopic.add(new Integer(i));
					  	} else {
					  		per[i]=pernormal;
					  	}
				}
				topic=null;
				
				int laufnr = 0;
				  	
				point = new int [urlcount+1];
				index = new int [linkcount];
				values = new float [linkcount];
				  	
				rank=new float[urlcount];
				temp=(float) 1/urlcount;
				for (i=0; i<urlcount; i++){
					rank[i]=temp;
				}
				  	
				for (i=0; i<urlcount; i++){
					point[i]=laufnr;
					Webnode node = graph[i];
					ArrayList al = node.link_from;
					Collections.sort(al);
				    		
					for (j=0; j<al.size(); j++){
						int id2 = (Integer)al.get(j)-1;
						temp = 1f/outde[id2];
						values[laufnr]=temp;
						index[laufnr]=id2;
						laufnr++;
					}
				}
				    	
				point[urlcount]=laufnr;
				outde=null;
				    	
				int laenge = (int) Math.ceil((double)urlcount/threads);
				    	
				for (i=0; i<maxiter; i++){
					zerosum=0;
					for (j=0; j<zeroctr; j++){
						zerosum=zerosum+rank[zeroind[j]];
					}
					// zerotopic must be computed before zerosum is divided on the next line, since
					// both start from the raw dangling total.
					zerotopic=zerosum*(factor/sum);
					zerosum=zerosum/sum;
					ranktemp = new float[urlcount];
					try {
						Thread [] t = new Thread[threads];
						for (j=0; j<threads; j++){
							t[j] = new Thread (new Calccper(j,laenge));
							t[j].start();
						}
						for (j=0; j<threads; j++){
							t[j].join();
						}
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
					for (j=0; j<urlcount;j++){
						ranktemp[j]=ranktemp[j]+per[j];
					}
				    		
					rank = ranktemp;
				}
				itopic=null;
				values=null;
				per=null;
				index=null;
				point=null;
				zeroind=null;
				ranktemp=null;
		  }
		  
		  /**
		   * PageRank where each class document weighs 1 + SvmScore/max score, between 1 and 2, and
		   * every other node 1; teleport follows these weights, and in mode true the dangling mass
		   * does too, while mode false spreads it evenly.
		   */
		  public void calcPageRanksvm(int th, int iter, String cname, boolean mode){
			  
			  int i;
			  int j;
			  int maxiter = iter;
			  int threads = th;
			  
			  float[] per = new float[urlcount];
			  init = new float[urlcount];
			  int[] outde = new int[urlcount];
			  float temp;
			  zeroind = new int[zeroctr];
			  
			  HashMap svm = new HashMap();
			  
			  int topctr=0;
			  float svmmax = 0;
			  float svmsum = 0;
			  
			  try {
			  		PreparedStatement stmt = oc.prepareStatement(
							"SELECT B.ID,B.SvmScore FROM Classes A, bingodocuments B WHERE A.Class_ID = B.class_id AND A.Name LIKE ?");
			  		stmt.setString(1, cname + "%");
			  		ResultSet rset= stmt.executeQuery();
			  		
			  		while (rset.next()){
			  			float svmval=rset.getFloat(2);
			  			// Non-positive scores are clamped to 0, giving weight 1; svmmax is taken
			  			// over every returned row, including documents not in the graph.
			  			if (svmval<=0){
			  				svmval=0;
			  			} else {
			  				if (svmval>svmmax) svmmax=svmval;
			  			}
			  			svm.put(new Long(rset.getLong(1)), new Float(svmval));
			  		}
			  		rset.close();
			  		rset=null;
			  		stmt.close();
			  		stmt=null;
			  	} catch(SQLException e){
			  		e.printStackTrace();
			  	}
			  			  			  
			  	j = 0;
			  	itopic = new HashSet();
				
				for (i=0; i<urlcount;i++){
					Webnode node = graph[i];
					outde [i]=node.out_deg;
					if (node.out_deg==0){
						zeroind[j]=i;
						j++;
					}
					Long nodeid = new Long(node.id);
					if (svm.containsKey(nodeid)){
						itopic.add(new Integer(i));
						float svmval = ((Float)svm.get(nodeid)).floatValue();
						// All scores 0 or below gives every class node weight 1.
						if (svmmax==0) svmval=1;
						else svmval = 1+svmval/svmmax;
						init[i]=svmval;
						svmsum=svmsum+svmval;
						topctr++;
					} else {
						init[i]=1;
					}		
				}
				if (mode==false) itopic=null;
				svm=null;
				// N=5 with class scores 0.5 and 2 gives weights 1.25 and 2, svmsum = 3.25 + 3 =
				// 6.25, and teleports 0.04, 0.064 and 0.032 for each other node, summing to 0.2.
				svmsum=svmsum+(urlcount-topctr);
				for (i=0; i<urlcount; i++){
					per[i]=alpha*(init[i]/svmsum);
				}
				
				int laufnr = 0;
				  	
				point = new int [urlcount+1];
				index = new int [linkcount];
				values = new float [linkcount];
				  	
				rank=new float[urlcount];
				temp=(float) 1/urlcount;
				for (i=0; i<urlcount; i++){
					rank[i]=temp;
				}
				  	
				for (i=0; i<urlcount; i++){
					point[i]=laufnr;
					Webnode node = graph[i];
					ArrayList al = node.link_from;
					Collections.sort(al);
				    		
					for (j=0; j<al.size(); j++){
						int id2 = (Integer)al.get(j)-1;
						temp = 1f/outde[id2];
						values[laufnr]=temp;
						index[laufnr]=id2;
						laufnr++;
					}
				}
				    	
				point[urlcount]=laufnr;
				outde=null;
				    	
				int laenge = (int) Math.ceil((double)urlcount/threads);
				    	
				for (i=0; i<maxiter; i++){
					zerosum=0;
					for (j=0; j<zeroctr; j++){
						zerosum=zerosum+rank[zeroind[j]];
					}
					// Dividing by svmsum here lets Calccsvm multiply by init[i] so that each
					// node's share matches its weight.
					if (mode) zerosum=zerosum/svmsum;
					else zerosum=zerosum/(float)urlcount;
					ranktemp = new float[urlcount];
					try {
						Thread [] t = new Thread[threads];
						for (j=0; j<threads; j++){
							t[j] = new Thread (new Calccsvm(j,laenge,mode));
							t[j].start();
						}
						for (j=0; j<threads; j++){
							t[j].join();
						}
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
					for (j=0; j<urlcount;j++){
						ranktemp[j]=ranktemp[j]+per[j];
					}
				    		
					rank = ranktemp;
				}
				values=null;
				index=null;
				point=null;
				itopic=null;
				init=null;
				per=null;
				ranktemp=null;
		  }
		  
		  /**
		   * Plain PageRank without a dangling term; the total stays 1 because createGraph_zd
		   * leaves every node with an out-link.
		   */
		  public void calcPageRankmt_zd(int th, int iter){
			  
			  int i;
			  int j;
			  int maxiter = iter;
			  int threads = th;
			  float per = alpha/(float)urlcount;
			  float temp;

			  int[] outde = new int[urlcount];
				
			  for (i=0; i<urlcount;i++){
				Webnode node = graph[i];
				outde [i]=node.out_deg;
			}
			  
			int laufnr = 0;
			  	
			point = new int [urlcount+1];
			index = new int [linkcount];
			values = new float [linkcount];
			  	
			rank=new float[urlcount];
			temp=(float) 1/urlcount;
			for (i=0; i<urlcount; i++){
				rank[i]=temp;
			}
			  	
			for (i=0; i<urlcount; i++){
				point[i]=laufnr;
				Webnode node = graph[i];
				ArrayList al = node.link_from;
				Collections.sort(al);
			    		
				for (j=0; j<al.size(); j++){
					int id2 = (Integer)al.get(j)-1;
					temp = 1f/outde[id2];
					values[laufnr]=temp;
					index[laufnr]=id2;
					laufnr++;
				}
			}
			    	
			point[urlcount]=laufnr;
			outde=null;
			    	
			int laenge = (int) Math.ceil((double)urlcount/threads);
			    	
			for (i=0; i<maxiter; i++){
				ranktemp = new float[urlcount];
				try {
					Thread [] t = new Thread[threads];
					for (j=0; j<threads; j++){
						t[j] = new Thread (new Calcc_zd(j,laenge));
						t[j].start();
					}
					for (j=0; j<threads; j++){
						t[j].join();
					}
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				for (j=0; j<urlcount;j++){
					ranktemp[j]=ranktemp[j]+per;
				}
				rank = ranktemp;
			}
			values=null;
			index=null;
			point=null;
			ranktemp=null;
		  }

		  public void calcPageRankper_zd(int th, int iter, String cname, float factor){
			  
			  	int i;
			  	int j;
			  	int maxiter = iter;
			  	int threads = th;			  	
			  	
			  	float[] per = new float[urlcount];
			  	
			  	HashSet topic = new HashSet();
			  	
			  	try {
			  		PreparedStatement stmt = oc.prepareStatement(
							"SELECT DISTINCT B.ID FROM Classes A, bingodocuments B WHERE A.Class_ID = B.class_id AND A.Name LIKE ?");
			  		stmt.setString(1, cname + "%");
			  		ResultSet rset= stmt.executeQuery();
			  		
			  		while (rset.next()){
			  			topic.add(new Long(rset.getLong(1)));
			  		}
			  		rset.close();
			  		rset=null;
			  		stmt.close();
			  		stmt=null;
			  	} catch(SQLException e){
			  		e.printStackTrace();
			  	}
			  	
			  	// Same teleport values as calcPageRankper: the scaling by alpha comes first, the
			  	// division by sum after the topic nodes are counted.
			  	float pertopic = alpha * factor;
			  	float temp;			  	
			  	
			  	int[] outde = new int[urlcount];
				int topctr = 0;
				
				for (i=0; i<urlcount;i++){
					Webnode node = graph[i];
					outde [i]=node.out_deg;
					if (topic.contains(new Long(node.id))){
					  	per[i]=pertopic;
					  	topctr++;
					  	} else {
					  		per[i]=alpha;
					  	}
				}
				topic=null;
				
				float sum = urlcount+(factor-1)*topctr;
				
				for (i=0; i<urlcount;i++) per[i]=per[i]/sum;
				
				int laufnr = 0;
				  	
				point = new int [urlcount+1];
				index = new int [linkcount];
				values = new float [linkcount];
				  	
				rank=new float[urlcount];
				temp=(float) 1/urlcount;
				for (i=0; i<urlcount; i++){
					rank[i]=temp;
				}
				  	
				for (i=0; i<urlcount; i++){
					point[i]=laufnr;
					Webnode node = graph[i];
					ArrayList al = node.link_from;
					Collections.sort(al);
				    		
					for (j=0; j<al.size(); j++){
						int id2 = (Integer)al.get(j)-1;
						temp = 1f/outde[id2];
						values[laufnr]=temp;
						index[laufnr]=id2;
						laufnr++;
					}
				}
				    	
				point[urlcount]=laufnr;
				outde=null;
				    	
				int laenge = (int) Math.ceil((double)urlcount/threads);
				    	
				for (i=0; i<maxiter; i++){
					ranktemp = new float[urlcount];
					try {
						Thread [] t = new Thread[threads];
						for (j=0; j<threads; j++){
							t[j] = new Thread (new Calcc_zd(j,laenge));
							t[j].start();
						}
						for (j=0; j<threads; j++){
							t[j].join();
						}
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
					for (j=0; j<urlcount;j++){
						ranktemp[j]=ranktemp[j]+per[j];
					}
				    		
					rank = ranktemp;
				}
				values=null;
				per=null;
				index=null;
				point=null;
				ranktemp=null;
		  }
		  
		  /**
		   * SVM-weighted teleport as in calcPageRanksvm, for a graph with no dangling nodes.
		   */
		  public void calcPageRanksvm_zd(int th, int iter, String cname){
			  
			  int i;
			  int j;
			  int maxiter = iter;
			  int threads = th;
			  
			  float[] per = new float[urlcount];
			  int[] outde = new int[urlcount];
			  float temp;
			  
			  HashMap svm = new HashMap();
			  
			  int topctr=0;
			  float svmmax = 0;
			  float svmsum = 0;
			  
			  try {
			  		PreparedStatement stmt = oc.prepareStatement(
							"SELECT B.ID,B.SvmScore FROM Classes A, bingodocuments B WHERE A.Class_ID = B.class_id AND A.Name LIKE ?");
			  		stmt.setString(1, cname + "%");
			  		ResultSet rset= stmt.executeQuery();
			  		
			  		while (rset.next()){
			  			float svmval=rset.getFloat(2);
			  			if (svmval<=0){
			  				svmval=0;
			  			} else {
			  				if (svmval>svmmax) svmmax=svmval;
			  			}
			  			svm.put(new Long(rset.getLong(1)), new Float(svmval));
			  		}
			  		rset.close();
			  		rset=null;
			  		stmt.close();
			  		stmt=null;
			  	} catch(SQLException e){
			  		e.printStackTrace();
			  	}
			  			  					  
				for (i=0; i<urlcount;i++){
					Webnode node = graph[i];
					outde [i]=node.out_deg;
					Long nodeid = new Long(node.id);
					if (svm.containsKey(nodeid)){
						float svmval = ((Float)svm.get(nodeid)).floatValue();
						if (svmmax==0) svmval=1;
						else svmval = 1+svmval/svmmax;
						svmsum=svmsum+svmval;
						// per holds alpha times the weight and is divided by the total weight
						// below.
						per[i]=alpha*svmval;
						topctr++;
					} else {
						per[i]=alpha;
					}		
				}
				svm=null;
				svmsum=svmsum+(urlcount-topctr);
				for (i=0; i<urlcount; i++){
					per[i]=per[i]/svmsum;
				}
				
				int laufnr = 0;
				  	
				point = new int [urlcount+1];
				index = new int [linkcount];
				values = new float [linkcount];
				  	
				rank=new float[urlcount];
				temp=(float) 1/urlcount;
				for (i=0; i<urlcount; i++){
					rank[i]=temp;
				}
				  	
				for (i=0; i<urlcount; i++){
					point[i]=laufnr;
					Webnode node = graph[i];
					ArrayList al = node.link_from;
					Collections.sort(al);
				    		
					for (j=0; j<al.size(); j++){
						int id2 = (Integer)al.get(j)-1;
						temp = 1f/outde[id2];
						values[laufnr]=temp;
						index[laufnr]=id2;
						laufnr++;
					}
				}
				    	
				point[urlcount]=laufnr;
				outde=null;
				    	
				int laenge = (int) Math.ceil((double)urlcount/threads);
				    	
				for (i=0; i<maxiter; i++){
					ranktemp = new float[urlcount];
					try {
						Thread [] t = new Thread[threads];
						for (j=0; j<threads; j++){
							t[j] = new Thread (new Calcc_zd(j,laenge));
							t[j].start();
						}
						for (j=0; j<threads; j++){
							t[j].join();
						}
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
					for (j=0; j<urlcount;j++){
						ranktemp[j]=ranktemp[j]+per[j];
					}
					rank = ranktemp;
				}
				values=null;
				index=null;
				point=null;
				per=null;
				ranktemp=null;
		  }
	}
	
	public class HITSCalculator {
		  
		private float[] auth;
		private float[] hub;
		/**
		 * Per-thread partial sums, one slot per thread, so threads never write the same cell.
		 */
		private float[] helpauth;
		private float[] helphub;
		  
		private class mtAuth implements Runnable {
			private int start;
			private int ende;
			private int nummer;
		    
			public mtAuth (int nr, int l){
				nummer=nr;
			    	start=nr*l;
			    	ende = start+l;
			}
			    
			public void run(){	
				float authall = 0;
				for (int i = start; i < ende && i < graph.length; i++){
					float authsc = 0;
					Webnode node = graph[i];
					// nummer-1 equals i, because each node sits at graph[nummer-1].
					int nodeIndex = node.nummer -1;
					ArrayList al = node.link_from;
					for (int j=0; j<al.size(); j++){
						int sourceIndex= (Integer)al.get(j)-1;
						// Authority is the sum of the hub scores of the nodes linking here.
						float value = hub[sourceIndex];
						authsc = authsc + value;
						authall = authall + value;
					}
					auth[nodeIndex]=authsc;
					node=null;
					al=null;
				}
				helpauth[nummer]=authall;
			}
		  }
		  
		  private class mtHub implements Runnable {
			    private int start;
			    private int ende;
			    private int nummer;
			    
			    public mtHub (int nr, int l){
			    	nummer=nr;
			    	start=nr*l;
			    	ende = start+l;
			    }
			    
			    public void run(){	
			    	float huball = 0;
			    	  for (int i = start; i < ende && i < graph.length; i++){
			    		  float hubsc = 0;
			    		  Webnode node = graph[i];
			    		  int nodeIndex = node.nummer -1;
			    		  ArrayList al = node.link_to;
			    		  for (int j=0; j<al.size(); j++){
			    			  int targetIndex = (Integer)al.get(j)-1;
			    			  // Reads auth from the auth pass of this round, which has fully
			    			  // finished.
			    			  float value = auth[targetIndex];
			    			  hubsc= hubsc +value;
			    			  huball = huball + value;
			    		  }
			    		  hub[nodeIndex]=hubsc;
			    		  node=null;
			    		  al=null;
			    	  	}
			    	  helphub[nummer]=huball;
			    	}
			  }
		  
		  /**
		   * Writes auth[i] and hub[i] for graph[i] with the same batching and single commit as
		   * storePageRank.
		   */
		  public void storeHITS(){
				
			    	int count = 0;
			    	try {
			    		PreparedStatement pstmt = oc.prepareStatement("UPDATE bingodocuments SET AuthScore=?, HubScore=? WHERE ID=?");
			    		for (int i=0; i<graph.length;i++){
			    			pstmt.setDouble(1,(double)auth[i]);
			    			pstmt.setDouble(2,(double)hub[i]);
			    			pstmt.setLong(3,graph[i].id);
			    			pstmt.addBatch();
			    			count++;
			    			
			    			if (count % batchSize ==0){
			    				pstmt.executeBatch();
			    			}
			    		}
			    		
			    		pstmt.executeBatch();
			    		pstmt.close();
			    		oc.commit();
			    		pstmt=null;
			    	} catch (SQLException e) {
			            e.printStackTrace();
			    	}
			  	}
		  
		  /**
		   * Runs iter HITS rounds: auth from hubs of in-linking nodes, hub from auth of linked
		   * nodes, each normalized to sum 1. The hub pass uses auth before normalization, but hub
		   * is then divided by its own sum, so that scale cancels.
		   */
		  public void calcHITSmt(int th, int iter){
		 			 		
		    	float authinit = 1;
		    	float hubinit = 1;
		    	int threads = th;
		    	int maxiter = iter;
		    	// Rows per thread, rounded up; graph.length equals urlcount after either build.
		    	int laenge = (int) Math.ceil((double)graph.length/threads);
		    	auth=new float[urlcount];
		    	hub=new float[urlcount];
		    	int i;	
		    	
		    	for (i=0; i<auth.length; i++){
		    		auth[i]=authinit;
		    	}
		    	
		    	for (i=0; i<hub.length; i++){
		    		hub[i]=hubinit;
		    	}
		    	
		    	for (i=0; i<maxiter; i++){
		    		
		    		helpauth = new float[threads];
		    		try {
		    			Thread [] t = new Thread[threads];
		    			int j;
		    			for (j=0; j<threads; j++){
		    				t[j] = new Thread (new mtAuth (j,laenge));
		    				t[j].start();
		    			}
		    			for (j=0; j<threads; j++){
		    				t[j].join();
		    			}
		    		} catch (InterruptedException ie) {
		    			ie.printStackTrace();
		    		}
		    		
		    		// The hub pass starts only after every auth thread has joined, since it reads
		    		// auth.
		    		helphub = new float[threads];
		    		try {
		    			Thread [] t = new Thread[threads];
		    			int j;
		    			for (j=0; j<threads; j++){
		    				t[j] = new Thread (new mtHub (j,laenge));
		    				t[j].start();
		    			}
		    			for (j=0; j<threads; j++){
		    				t[j].join();
		    			}
		    		} catch (InterruptedException ie) {
		    			ie.printStackTrace();
		    		}
		    		
		        	float authsum = 0;
		        	float hubsum = 0;
		        	int j;
		        	
		        	// The partial sums add up to the total of all auth and hub scores.
		        	for (j=0; j<threads; j++){
		        		authsum=authsum+helpauth[j];
		        		hubsum=hubsum+helphub[j];
		        	}
		        	
		        	// With no links at all the sum is 0, and scores are set to 0 to avoid dividing
		        	// by zero.
		        	if (authsum==0){
		        		for (j=0; j<auth.length; j++){
		        			auth[j]=0;
		        		}
		        	} else {
		        		// Example: A→B, A→C, B→C with hubs 1 give auth 0, 1, 2, normalized to 0,
		        		// 1/3, 2/3.
		        		for (j=0; j<auth.length; j++){
		        			auth[j]=auth[j]/authsum;
		        		}
		        	}
		        	
		        	if (hubsum==0){
		        		for (j=0; j<hub.length; j++){
		        			hub[j]=0;
		        		}
		        	} else {
		        		for (j=0; j<hub.length; j++){
		        			hub[j]=hub[j]/hubsum;
		        		}
		        	}
		        	
		        	helpauth=null;
		        	helphub=null;
		    	}
		  }
	}

	//Speicherreinigung
	public void cleanup () {
		// After this graph and the connection are gone, so any later calculate or store call
		// fails.
		graph=null;
		try {
			oc.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//Graphenerstellung mit ZON
	public void createGraph(){
		
		// Keeps nodes without out-links and sets zeroctr for the dangling-node solvers.
		GraphCreator creator = new GraphCreator();
		creator.constructGraph();
		System.out.println("Structure created consisting of " + urlcount + " URLs and " + linkcount + " Links");
		
	}
	
	//HITS berechnen
	public void calculateHITS(int it, int thr){
		
		HITSCalculator calculator = new HITSCalculator();
		// it is the round count and thr the thread count; calcHITSmt takes them in the opposite
		// order.
		calculator.calcHITSmt(thr, it);
		calculator.storeHITS();
		calculator.auth=null;
		calculator.hub=null;
		
	}
	
	//PageRank mit ZON berechnen
	public void calculatePageRank(int it, int thr){
		
		PageRankCalculator calculator = new PageRankCalculator();
		// Needs zeroctr from the same build as graph.
		calculator.calcPageRankmt(thr,it);
		calculator.storePR();
		calculator.rank=null;
		
	}
	
	//Personalisierten PageRank berechnen
	public void calculatePageRankper(int it, int thr, String classname, float factor){
		
		PageRankCalculator calculator = new PageRankCalculator();
		calculator.calcPageRankper(thr,it, classname, factor);
		calculator.storePR();
		calculator.rank=null;
		
	}
	
	//PageRank SVM
	public void calculatePageRankSVM(int it, int thr, String classname){
		
		PageRankCalculator calculator = new PageRankCalculator();
		calculator.calcPageRanksvm(thr,it, classname, true);
		calculator.storePR();
		calculator.rank=null;
		
	}			
	
	//BlockRank berechnen
	public void calculateBlockRank(int it, int thr, BlockPer[][] pers){	
		
		BlockRankCalculator calculator = new BlockRankCalculator();
		// Prepared once; each personalization set below reuses the topic data.
		calculator.prepareBlockRank(thr,it);
		
		for (int i=0; i<pers.length; i++){
			// Each set's ranks overwrite the PageRank column, so only the last set stays stored.
			calculator.calcFinal(thr,it,pers[i]);
			calculator.storeBR(i);
			calculator.rank=null;
		}
		// After this calcFinal cannot run again without another prepareBlockRank.
		calculator.topictest=null;
	}
	
	//Graphenerstellung ohne ZON
	public void createGraph_zd(){
		
		GraphCreator_zd creator = new GraphCreator_zd();
		// Replaces graph with the trimmed graph; documents removed by trimming get no new scores
		// from later calculations.
		creator.constructGraph_zd();
		System.out.println("ZON-free Structure created consisting of " + urlcount + " URLs and " + linkcount + " Links");
		
	}
	
	//PageRank ohne ZON berechnen
	public void calculatePageRank_zd(int it, int thr){
		
		PageRankCalculator calculator = new PageRankCalculator();
		// Needs a graph from createGraph_zd, because this solver has no dangling term.
		calculator.calcPageRankmt_zd(thr,it);
		calculator.storePR();
		calculator.rank=null;
		
	}

	//Personalisierten PageRank ohne ZON berechnen
	public void calculatePageRankper_zd(int it, int thr, String classname, float factor){
		
		PageRankCalculator calculator = new PageRankCalculator();
		calculator.calcPageRankper_zd(thr,it, classname, factor);
		calculator.storePR();
		calculator.rank=null;
		
	}

	//PageRank SVM
	public void calculatePageRankSVM_zd(int it, int thr, String classname){
		
		PageRankCalculator calculator = new PageRankCalculator();
		calculator.calcPageRanksvm_zd(thr,it, classname);
		calculator.storePR();
		calculator.rank=null;
		
	}

	//BlockRank berechnen
	public void calculateBlockRank_zd(int it, int thr, BlockPer[][] pers){	
		
		BlockRankCalculator calculator = new BlockRankCalculator();
		// Needs a graph from createGraph_zd, as prepareBlockRank_zd has no dangling handling.
		calculator.prepareBlockRank_zd(thr,it);
		
		for (int i=0; i<pers.length; i++){
			calculator.calcFinal_zd(thr,it,pers[i]);
			
			calculator.storeBR(i);
			calculator.rank=null;
		}
		calculator.topictest=null;
	}
	
	public static void main (String[] argument){
		
		// Runs getInstance(true) before the constructor calls getInstance().
		session = SessionBuffer.getInstance(true);
		
		WebRanker ranker = new WebRanker();
		
		long start = System.currentTimeMillis();
		// HITS runs on the full graph; the trimmed graph then replaces it, so PageRank is stored
		// only for documents that survive trimming.
		ranker.createGraph();
		long end= System.currentTimeMillis()-start;
		// Milliseconds to seconds: 1234 ms prints 1.234.
		double x = end/1000.0;
		System.out.println("Graph created in "+x+" seconds");
		
		start = System.currentTimeMillis();
		ranker.calculateHITS(50,1);
		end=System.currentTimeMillis()-start;
		x = end/1000.0;
		System.out.println("HITS calculated in "+x+" seconds");
		
		start = System.currentTimeMillis();
		ranker.createGraph_zd();
		end=System.currentTimeMillis()-start; 
		x=end/1000.0;
		System.out.println("Graph PR created in "+x+" seconds");
				
		start = System.currentTimeMillis();
		ranker.calculatePageRank_zd(50,1);
		end=System.currentTimeMillis()-start; 
		x=end/1000.0;
		System.out.println("PageRank calculated in "+x+" seconds");
	}
}
