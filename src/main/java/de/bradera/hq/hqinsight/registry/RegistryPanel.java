/*
 * Builds a Swing panel that places a RegistryTree in a scroll pane and passes the bus station and
 * registry to it. close is forwarded to the tree. setupTests adds a row of three buttons under the
 * tree that change the registry directly. The first adds a member to a set named TestIDSet, the
 * second adds a set named TestSubset to it as a subset, and the third removes the member again.
 * Each handler flushes the station when one was supplied.
 */
package de.bradera.hq.hqinsight.registry;

import de.bradera.hq.identity.Identity;
import de.bradera.hq.identity.NamedIdentity;
import de.bradera.hq.objectbus.BusStation;
import de.bradera.hq.registry.IdentitySet;
import de.bradera.hq.registry.Registry;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The RegistryPanel gives a view of the IdentitySets contained
 * in the given set.
 */
public class RegistryPanel extends JPanel
{
   /**
    * Create the Panel, set the layout manager.
    */
   public RegistryPanel( BusStation stat, Registry reg )
   {
      mStation = stat;
      mRegistry = reg;

      setLayout( new BorderLayout() );
      // The tree creates its own registry client and requests the download, so the panel only lays
      // it out.
      mRegTree = new RegistryTree( stat, reg );
      JScrollPane scroll = new JScrollPane( mRegTree );
      add( scroll, BorderLayout.CENTER );
   }
   

   /**
    * close down data connections.
    */
   public void close()
   {
      mRegTree.close();
   }
   

   // test-method
   public void setupTests()
   {      
      JButton testbutton = new JButton();
      JButton testbutton2 = new JButton();
      JButton testbuttonRemove = new JButton();
      
      JPanel buttonpanel = new JPanel();
      buttonpanel.add(testbutton);
      
      testbutton.setText("Test");
      testbutton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            // Each click builds fresh NamedIdentity objects with the same fixed names, so all
            // three buttons act on the same set and member names.
            Identity setid = new NamedIdentity( "TestIDSet" );
            IdentitySet idset = mRegistry.createSet( setid );
            Identity memid = new NamedIdentity( "TestMember" );
            idset.add( memid, null );
            // The station may be null, in which case the change is made without a flush.
            if ( null != mStation )
               mStation.flush();
         }
      });
      
      testbutton2.setText("Test2");
      testbutton2.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            Identity setid = new NamedIdentity( "TestIDSet" );
            IdentitySet idset = mRegistry.createSet( setid );
            Identity subsetid = new NamedIdentity( "TestSubset" );
            IdentitySet subset = mRegistry.createSet( subsetid );
            idset.addSubset( subset, null );
            if ( null != mStation )
               mStation.flush();
         }
      });
      buttonpanel.add(testbutton2);
      
      testbuttonRemove.setText("Remove");
      testbuttonRemove.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            Identity setid = new NamedIdentity( "TestIDSet" );
            IdentitySet idset = mRegistry.createSet( setid );
            Identity memid = new NamedIdentity( "TestMember" );
            idset.remove( memid, null );
            if ( null != mStation )
               mStation.flush();
         }
      });
      buttonpanel.add(testbuttonRemove);
            
      // The button row goes in the SOUTH region, below the tree, which fills CENTER.
      add( buttonpanel, BorderLayout.SOUTH);
   }
   
   private final BusStation mStation;
   private final RegistryTree mRegTree;
   private final Registry mRegistry;
}
