/*
 * Shows a Registry's identity sets in a JTree backed by a DefaultTreeModel whose hidden root holds
 * the top-level sets. Construction creates a RegistryClient, registers the tree as a
 * RegistryListener and requests a download. Each registry event is mirrored in the tree. Added
 * members and subsets become children under every node that shows the containing set, subset nodes
 * are filled recursively from the registry, and removals delete matching nodes. One identity can
 * appear under several parents, so lookups walk the whole tree and collect every match.
 */
package de.bradera.hq.hqinsight.registry;

import de.bradera.hq.hqinsight.ID;
import de.bradera.hq.identity.Identifyable;
import de.bradera.hq.identity.Identity;
import de.bradera.hq.objectbus.BusStation;
import de.bradera.hq.registry.IdentitySet;
import de.bradera.hq.registry.Registry;
import de.bradera.hq.registry.RegistryListener;
import de.bradera.hq.registry.client.RegistryClient;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class RegistryTree
extends JTree
implements RegistryListener
{
   public RegistryTree( BusStation stat, Registry reg )
   {
      // mModel is set by a field initializer, which runs after the JTree super constructor but
      // before this body, so it is ready here.
      setModel( mModel );
      mRegistry = reg;
      mClient = new RegistryClient( stat,
         ID.REGISTRY, ID.REGISTRY_SERVICE, reg );
         
      // The listener is registered before the download is requested.
      reg.addListener( this );
      
      setPreferredSize( new Dimension( 200, 200 ) );
      setRootVisible( false );

      mClient.download();
      stat.flush();
   }
   
   
   /**
    * close down data connections.
    */
   public void close()
   {
      mClient.close();
      mRegistry.removeListener( this );
   }
   

   private final class IdentifyableTreeNode
   extends DefaultMutableTreeNode
   implements Identifyable
   {
      /**
       * The user object is the identity, and asIdSet fixes whether the node is drawn as a branch
       * or a leaf.
       */
      IdentifyableTreeNode( Identity id, boolean asIdSet )
      {
         super( id );
         mIsIdSet = asIdSet;
      }
      
      public Identity getIdentity()
      {
         return ( Identity ) getUserObject();
      }
   
      public boolean isIdSet()
      {
         return mIsIdSet;
      }

      public boolean representsSet()
      {
         // True when the registry currently resolves this identity to a set.
         return null != mRegistry.resolve( getIdentity() );
      }
      
      /**
       * Set nodes stay branches even when empty, and member nodes are always leaves.
       */
      public boolean isLeaf()
      {
         return !mIsIdSet;
      }
      
      
      final boolean mIsIdSet;
   }

   
   /**
    * Find all nodes below the root carrying the given identity;
    * the same identity may appear in several sets.
    */
   private ArrayList findNodes( Identity id )
   {
      ArrayList found = new ArrayList();
      collectNodes( id, mRoot, found );
      return found;
   }
   
   /**
    * Depth-first walk over the descendants of start, not start itself. It also descends into
    * matching nodes, so nested copies are found too. For example, if set A sits under the root and
    * also under set B, both A nodes are collected.
    */
   private void collectNodes( Identity id, 
   IdentifyableTreeNode start, ArrayList found )
   {
      for ( int i=0; i < start.getChildCount(); i++ ) {
         IdentifyableTreeNode child = 
            (IdentifyableTreeNode) start.getChildAt( i );
         if ( child.getIdentity().isSameAs( id ) )
            found.add( child );
            
         collectNodes( id, child, found );
      }
   }
   

   /**
    * Replace all children of n with its idset
    * counterpart's members.
    */
   private void parseNode( IdentifyableTreeNode n )
   {
      // Member nodes have no children to rebuild.
      if ( !n.isIdSet() )
         return;
         
      n.removeAllChildren();
      
      IdentitySet s = mRegistry.resolve( n.getIdentity() );
      
      // Subsets are added before members, so within each set node the subset nodes come first.
      Iterator subsets = s.getSubsets();
      while ( subsets.hasNext() ) {
         IdentitySet subset = (IdentitySet) subsets.next();
         IdentifyableTreeNode newnode =
            new IdentifyableTreeNode( subset.getIdentity(), true );
         n.add( newnode );
         
         // recurse!
         parseNode( newnode );
      }
      
      Iterator members = s.getMembers();
      while ( members.hasNext() ) {
         Identity member = (Identity) members.next();
         IdentifyableTreeNode newnode =
            new IdentifyableTreeNode( member, false );
         n.add( newnode );
      }
      
      // Children were changed directly on the node without going through the model, so one
      // structure event is needed to update the view. Recursive calls send their own events for
      // each subset.
      mModel.nodeStructureChanged( n );
   }
   
   
   /**
    * Make sure idset has a node directly below the root.
    */
   private void establishAsRoot( IdentitySet idset )
   {
      // see if we already have this id set, if so don't add
      for ( int i=0; i < mRoot.getChildCount(); i++ ) {
         IdentifyableTreeNode child = 
            (IdentifyableTreeNode) mRoot.getChildAt( i );
         // Compared with isSameAs, so a set already at top level is not added a second time.
         if ( child.getIdentity().isSameAs( idset.getIdentity() ) )
            return;
      }
      
      IdentifyableTreeNode newnode =
         new IdentifyableTreeNode( idset.getIdentity(), true );
      // The new top-level node starts empty; its children come from the addNode call that follows
      // in the listener methods.
      mModel.insertNodeInto( newnode, mRoot, mRoot.getChildCount() );
   }
   
   
   /**
    * Find all nodes where to insert id and insert a clone
    */
   private void addNode( IdentitySet where, Identity id, boolean asIdSet )
   {
      // A tree node can have only one parent, so each node showing where gets its own new child
      // node.
      ArrayList wherenodes = findNodes( where.getIdentity() );
      for ( int i=0; i < wherenodes.size(); i++ ) {
         IdentifyableTreeNode wherenode =
            (IdentifyableTreeNode) wherenodes.get( i );
         IdentifyableTreeNode newnode =
            new IdentifyableTreeNode( id, asIdSet );
         mModel.insertNodeInto( newnode, wherenode, wherenode.getChildCount() );
         
         // A new subset node is filled at once from the registry's current contents.
         if ( asIdSet )
            parseNode( newnode );
      }
   }
   
   
   /**
    * Find all nodes representing this id and remove them
    */
   private void removeNode( Identity id )
   {
      ArrayList nodes = findNodes( id );
      for ( int i=0; i < nodes.size(); i++ ) {
         IdentifyableTreeNode node = (IdentifyableTreeNode) nodes.get( i );
         // removeNodeFromParent removes each match together with its subtree.
         mModel.removeNodeFromParent( node );
      }
   }

   
   /**
    * Find all nodes representing the where set and remove their
    * children carrying id.
    */
   private void removeNodeFrom( IdentitySet where, Identity id )
   {
      ArrayList nodes = findNodes( where.getIdentity() );
      for ( int i=0; i < nodes.size(); i++ ) {
         IdentifyableTreeNode node = (IdentifyableTreeNode) nodes.get( i );
         for ( int j=0; j < node.getChildCount(); j++ ) {
            IdentifyableTreeNode child = 
               (IdentifyableTreeNode) node.getChildAt( j );
            if ( child.getIdentity().isSameAs( id ) )
               mModel.removeNodeFromParent( child );
         }
      }
   }
   
   
   public void addedMember(IdentitySet where, Identity what, Object initiator)
   {
      // The containing set is made top level first, so findNodes in addNode finds at least that
      // one node to insert under.
      establishAsRoot( where );
      addNode( where, what, false );
   }

   public void addedSubset(IdentitySet where, IdentitySet what, Object initiator)
   {
      establishAsRoot( where );
      // The added subset also becomes top level, so it appears both under the root and under its
      // parent set.
      establishAsRoot( what );
      addNode( where, what.getIdentity(), true );
   }

   public void eliminated(IdentitySet which, Object initiator)
   {
      // Every node with this identity is removed at any depth, including its top-level node.
      removeNode( which.getIdentity() );
   }

   public void removedMember(IdentitySet where, Identity what, Object initiator)
   {
      removeNodeFrom( where, what );
   }

   public void removedSubset(IdentitySet where, IdentitySet what, Object initiator)
   {
      removeNodeFrom( where, what.getIdentity() );
   }

   private final Registry mRegistry;
   private final RegistryClient mClient;
   /**
    * The hidden root carries a null identity and counts as a set node, so it is drawn as a branch.
    * collectNodes never reads its identity.
    */
   private final IdentifyableTreeNode mRoot =
         new IdentifyableTreeNode( null, true );
   private final DefaultTreeModel mModel = new DefaultTreeModel( mRoot );
}
