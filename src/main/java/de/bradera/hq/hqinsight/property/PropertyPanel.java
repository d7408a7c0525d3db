/*
 * Shows one Properties collection as a tree in a scrolled panel and keeps it tied to the property
 * service. The constructor builds the tree model from the sets already present and registers it as
 * a listener. It then connects a PropertyClient, asks it to download, and flushes the station.
 * close undoes the listener registration and closes the client.
 */
package de.bradera.hq.hqinsight.property;

import de.bradera.hq.hqinsight.ID;
import de.bradera.hq.objectbus.BusStation;
import de.bradera.hq.property.Properties;
import de.bradera.hq.property.client.PropertyClient;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;

/**
 * The PropertyPanel gives a view of the properties contained
 * in the given set.
 */
public class PropertyPanel extends JPanel
{
   /**
    * Create the Panel, set the layout manager.
    */
   public PropertyPanel( BusStation stat, Properties props )
   {
      mStation = stat;
      mProperties = props;
      // The model is built from the sets already in props and only then registered as a listener,
      // so it starts filled and is told about later changes.
      mModel = new PropertyTableModel( props );
      props.addListener( mModel );

      setLayout( new BorderLayout() );

      JTree tree = new JTree( mModel );
      // The model's root is a bare placeholder object, so it is hidden and the property sets
      // appear as the top level.
      tree.setRootVisible( false );
      JScrollPane scroll = new JScrollPane( tree );
      add( scroll, BorderLayout.CENTER );

      mClient = new PropertyClient( stat, ID.PROPERTY,
            ID.PROPERTY_SERVICE, mProperties );

      // The download is requested only after the model listens to props, so content arriving
      // through the client reaches the tree.
      mClient.download();
      mStation.flush();
   }


   /**
    * close down data connections.
    */
   public void close()
   {
      // The model is removed from props first, so later property events no longer reach a tree
      // that is being discarded.
      mProperties.removeListener( mModel );
      mClient.close();
   }


   private final BusStation mStation;
   private final Properties mProperties;
   private final PropertyTableModel mModel;
   private final PropertyClient mClient;
}
