/*
 * Presents a Properties collection as a Swing TreeModel with three levels: a private ROOT object,
 * one SetNode per property set, and one ValueNode leaf per value in that set. The constructor adds
 * a node for each set already present. As a PropertyListener it then keeps the nodes current: it
 * adds set nodes for new sets, adds or refreshes value nodes on changes, and drops set nodes when
 * sets are eliminated. Every update fires TreeModelEvents to the registered listeners, with paths
 * built from ROOT downward. Sets and values are matched by identity, so each set identity gets at
 * most one SetNode.
 */
package de.bradera.hq.hqinsight.property;

import de.bradera.hq.identity.Identity;
import de.bradera.hq.property.Properties;
import de.bradera.hq.property.PropertyListener;
import de.bradera.hq.property.PropertySet;
import de.bradera.hq.property.Value;
import de.bradera.hq.property.changes.Change;
import de.bradera.hq.property.changes.Changes;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * TreeModel that shows identities of all propertysets of
 * the API.
 */
public class PropertyTableModel implements TreeModel, PropertyListener
{
   /**
    * create a TreeModel basic structure.
    * This gets shown in a JTree used as view.
    */ 
   public PropertyTableModel( Properties props )
   {
      mProperties = props;
      // The iterator is untyped, so each entry is cast to PropertySet.
      Iterator sets = props.getPropertySets();
      while ( sets.hasNext() ) {
         PropertySet set = (PropertySet) sets.next();
         establishSetNode( set );
      }   
   }

   public void addTreeModelListener( TreeModelListener l )
   {
      mListeners.add( l );
   }
   public void removeTreeModelListener( TreeModelListener l )
   {
      mListeners.remove( l );
   }
  
   public Object getChild(Object parent, int index)
   {
      // Child lookup depends on the level: ROOT's children are the set nodes in list order, a set
      // node's children are its value nodes, and a value node has none.
      if ( parent == ROOT )
         return mSetNodes.get( index );
      if ( parent instanceof SetNode )
         return ( (SetNode) parent ).get( index );
      return null;
   }

   public int getChildCount(Object parent)
   {
      if ( parent == ROOT )
         return mSetNodes.size();
      if ( parent instanceof SetNode )
         return ( (SetNode) parent ).getCount();
      return 0;
   }
   public int getIndexOfChild(Object parent, Object child)
   {
      if ( parent == ROOT )
         return mSetNodes.indexOf( child );
      // Only ValueNodes are ever placed under a SetNode, so the cast holds for children of this
      // model.
      if ( parent instanceof SetNode )
         return ( (SetNode) parent ).indexOf( (ValueNode) child );
      return -1;
   }

   public Object getRoot()
   {
      return ROOT;
   }
   
   public boolean isLeaf(Object node)
   {
      // Only value nodes are leaves, so a set node with no values is still drawn as a branch.
      if ( node instanceof ValueNode )
         return true;
      return false;
   }
  
   public void valueForPathChanged(TreePath path, Object newValue)
   {
      // The tree is read-only from the view, so an in-place edit by the user raises an exception.
      throw new UnsupportedOperationException( 
         "No user node changes allowed!" );
   }
   
   
   /**
    * Called when properties change.
    */
   public void changed(PropertySet which, Object initiator)
   {
      // If the set is not yet known, establishSetNode creates its node together with nodes for all
      // its current values.
      SetNode setnode = establishSetNode( which );
      
      Changes chgs = which.getChanges();
      int chgcount = chgs.getChangeCount();
      for ( int i=0; i < chgcount; i++ ) {
         Change c = chgs.getChange( i );
         // Each changed value is looked up by identity. A known value only gets a nodes-changed
         // event on its own path. An unknown value gets a new ValueNode, which attaches itself to
         // setnode, followed by a structure event for that set.
         ValueNode valnode = setnode.get( c.getValue().getIdentity() );
         if ( null != valnode )
            notifyValueChanged( valnode );
         else {
            new ValueNode( setnode, c.getValue() );
            notifyStructChanged( setnode );
         }
      }      
   }
   
   
   /**
    * Called when a new property set comes into being.
    */
   public void created(PropertySet which, Object initiator)
   {
      establishSetNode( which );
   }
   
   
   /**
    * Called when properties get eliminated.
    */
   public void eliminated(PropertySet which, Object initiator)
   {
      // Sets that were never shown are ignored. Otherwise the node is dropped and the whole tree
      // is reported as changed from ROOT.
      int target = findSetNode( which.getIdentity() );
      if ( target != -1 ) {
         mSetNodes.remove( target );
         notifyStructChanged();
      }
   }
   
   
   /**
    * Linear search by identity that returns the list index or -1, matching the convention of
    * eliminated and establishSetNode.
    */
   private final int findSetNode( Identity id )
   {
      int count = mSetNodes.size();
      for ( int i=0; i < count; i++ ) {
         if ( ( (SetNode) mSetNodes.get(i) ).hasID( id ) )
            return i;
      }
      return -1;
   }
   
   private final SetNode establishSetNode( PropertySet set )
   {
      int target = findSetNode( set.getIdentity() );
      SetNode setnode;
      if ( target == -1 ) {
         // The root is told about the new set node before its values exist. A second event for the
         // set node follows once the values are attached.
         setnode = new SetNode( set );
         mSetNodes.add( setnode );
         notifyStructChanged();
      
         // there is no set node so there's no value node either
         Iterator values = set.getValues();
         while ( values.hasNext() ) {
            new ValueNode( setnode, (Value) values.next() );
         }
         notifyStructChanged( setnode );
      }
      else
         setnode = (SetNode) mSetNodes.get( target );
         
      return setnode;
   }
   
   
   void notifyStructChanged()
   {
      // A path holding only ROOT tells the view to reload the whole tree.
      Object[] path = new Object[1];
      path[0] = ROOT;
      TreeModelEvent evt = new TreeModelEvent( this, path );
      
      int count = mListeners.size();
      for ( int i=0; i < count; i++ ) {
         TreeModelListener l = (TreeModelListener) mListeners.get( i );
         l.treeStructureChanged( evt );
      }
   }
   
   
   void notifyStructChanged( SetNode setnode )
   {
      // The path ROOT then setnode limits the reload to that one set's subtree.
      Object[] path = new Object[2];
      path[0] = ROOT;
      path[1] = setnode;
      TreeModelEvent evt = new TreeModelEvent( this, path );
      
      int count = mListeners.size();
      for ( int i=0; i < count; i++ ) {
         TreeModelListener l = (TreeModelListener) mListeners.get( i );
         l.treeStructureChanged( evt );
      }
   }
   
   
   void notifyValueChanged( ValueNode valnode )
   {
      // The full path from ROOT down to the value node lets the view repaint just that row.
      Object[] path = new Object[3];
      path[0] = ROOT;
      path[1] = valnode.getParent();
      path[2] = valnode;
      TreeModelEvent evt = new TreeModelEvent( this, path );
      
      int count = mListeners.size();
      for ( int i=0; i < count; i++ ) {
         TreeModelListener l = (TreeModelListener) mListeners.get( i );
         l.treeNodesChanged( evt );
      }
   }
   
   
   /**
    * Node class for Properties.
    * These nodes are grouped by their parent PropertySet nodes.
    */
   private static class ValueNode
   {
      /**
       * Creating a ValueNode is enough to place it in the tree, because the constructor appends it
       * to its set node.
       */
      ValueNode( SetNode s, Value v )
      {
         mSetNode = s;
         mVal = v;
         s.addValueNode( this );
      }
      
      SetNode getParent()
      {
         return mSetNode;
      }
   
      // renderer for this value
      public String toString()
      {
         // JTree's default renderer shows toString, so each leaf displays the value's text.
         return mVal.toString();
      }
      

      boolean hasID( Identity id )
      {
         // Matching uses isSameAs on identities rather than object equality.
         return id.isSameAs( mVal.getIdentity() );
      }


      private final SetNode mSetNode;
      private final Value mVal;
   }
   
   
   /**
    * Node class for set of property nodes.
    */
   private static class SetNode
   {
      SetNode( PropertySet set )
      {
         mSet = set;
      }
      
      void clear()
      {
         mValueNodes.clear();
      }
      
      public String toString()
      {
         // A set node is labelled with its set's identity text.
         return mSet.getIdentity().toString();
      }
   
      boolean hasID( Identity id )
      {
         return id.isSameAs( mSet.getIdentity() );
      }
      
      
      void addValueNode( ValueNode node )
      {
         mValueNodes.add( node );
      }
      
      void removeValueNode( ValueNode node )
      {
         mValueNodes.remove( node );
      }
      
      /**
       * @return the index of the given valuenode in this setnode
       *         or -1 if it isnt contained
       */
      int indexOf( ValueNode node )
      {
         return mValueNodes.indexOf( node );
      }
      
      ValueNode get( int i )
      {
         return (ValueNode) mValueNodes.get( i );
      }
      
      /**
       * Linear scan returning the first value node whose identity matches, or null when none does.
       */
      ValueNode get( Identity id )
      {
         int cnt = mValueNodes.size();
         for ( int i=0; i < cnt; i++ )
            if ( ( (ValueNode) mValueNodes.get( i ) ).hasID( id ) )
               return (ValueNode) mValueNodes.get( i );
         return null;
      }
      

      /**
       * @return number of contained nodes
       */
      int getCount()
      {
         return mValueNodes.size();
      }


      private final PropertySet mSet;
      private final ArrayList mValueNodes = new ArrayList();
   }

   
   private final Properties mProperties;
   private final ArrayList mSetNodes = new ArrayList();
   private final ArrayList mListeners = new ArrayList();
   
   /**
    * ROOT is a private sentinel compared by reference in getChild, getChildCount and
    * getIndexOfChild.
    */
   private static final Object ROOT = new Object();
}
