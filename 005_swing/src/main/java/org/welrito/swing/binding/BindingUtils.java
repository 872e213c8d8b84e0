/*
 * Binds Swing components to JGoodies value models and bean properties, and records which bean
 * class and property each component was bound to. Wherever a value model is connected through
 * PropertyConnector, it is first wrapped in ValueModelIAEPopup, so a rejected value raises an
 * error dialog instead of an exception. It is then wrapped in ValueModelSwingThreading, so change
 * listeners run on the event dispatch thread. Plain javax.swing.JComboBox boxes are synced by
 * hand-written listeners instead. The bean-adapter variants also call storeBindingInfo, which
 * fills a weak map read by getBindingInfo, and the Binding class offers the same steps in fluent
 * form.
 */
package org.welrito.swing.binding;

import com.jgoodies.binding.beans.BeanAdapter;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.value.ValueModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import nl.zenvaro.util.ObjectUtil;

import org.welrito.swing.JCheckBox;
import org.welrito.swing.JCheckBoxThreeState;
import org.welrito.swing.JComboBox;
import org.welrito.swing.JTextArea;
import org.welrito.swing.JTextField;
import org.welrito.swing.jdbc.JdbcComboBoxModel;
import org.welrito.swing.table.TableModelValueWrapper;

public class BindingUtils {

    private static final long serialVersionUID = 1L;
    public static final String SOURCECODE_VERSION = "$Revision: 1.20 $";
    
    //------------------------------------------------------------------------------------------------------------------
    // Bind without info about the bean it is bound to
    //------------------------------------------------------------------------------------------------------------------

    // This method binds the value model to the component
    // Based on the actual component the property to bind is deduced and this method calls the proper bind method
    // See the other bind() methond that includes the property name you need involved
    public static void bind(ValueModel valueModel, Component component) {
        // The checks run top to bottom and the first matching type picks the component property,
        // so an object that is an instance of several listed classes gets the earliest branch; for
        // example one that is both a JCheckBoxThreeState and a JCheckBox binds "selected3". A null
        // component matches nothing and fails with a NullPointerException while building the error
        // message.
        if (component instanceof JComboBox) {
            bind(valueModel, component, "selectedItem");
        } else if (component instanceof javax.swing.JComboBox) {
            // Plain Swing combo boxes bypass PropertyConnector and both wrappers;
            // bindComboboxToValueModel wires the two directions with listeners and lets a null
            // selection through to the model.
            bindComboboxToValueModel((javax.swing.JComboBox)component, valueModel, true);
        } else if (component instanceof JTextField) {
            bind(valueModel, component, "value");
        } else if (component instanceof org.welrito.swing.JFormattedTextField) {
            bind(valueModel, component, "value");
        } else if (component instanceof JTextArea) {
            bind(valueModel, component, "text");
        } else if (component instanceof JCheckBoxThreeState) {
            bind(valueModel, component, "selected3");
        } else if (component instanceof JCheckBox) {
            bind(valueModel, component, "selected");
        } else {
        	throw new IllegalArgumentException("Don't know how to auto-bind " + component.getClass().getName());
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // Bind to BeanAdaptor
    //------------------------------------------------------------------------------------------------------------------
    public static void bind(BeanAdapter beanAdapter, String beanProperty, Component component) {
        // The value model is bound first, so an unsupported component type throws before any
        // binding info is stored for it.
        bind(beanAdapter.getValueModel(beanProperty), component);
        storeBindingInfo(component, beanAdapter, beanProperty);
    }
    
    //------------------------------------------------------------------------------------------------------------------
    //
    //------------------------------------------------------------------------------------------------------------------

    public static void bind(ValueModel valueModel, Component component, String property) {
        // All three arguments are required. ValueModelIAEPopup gets this component as the parent
        // for any error dialog, and ValueModelSwingThreading makes the component's property update
        // on the event dispatch thread.
        if (valueModel == null) throw new IllegalArgumentException("ValueModel cannot be null");
        if (component == null) throw new IllegalArgumentException("component cannot be null");
        if (property == null) throw new IllegalArgumentException("property cannot be null");
        
        // connect value model and component and update the connection to let the value model determine the property to bind
        PropertyConnector.connectAndUpdate(new ValueModelSwingThreading(new ValueModelIAEPopup(valueModel, component)), component, property);
        
    }

    public static void bind(BeanAdapter beanAdapter, String beanProperty, Component component, String componentProperty) {
        // Same as the three-argument value-model bind, except the value model comes from the bean
        // adapter and binding info is recorded afterwards.
        if (beanAdapter == null) throw new IllegalArgumentException("beanAdapter cannot be null");
        if (beanProperty == null) throw new IllegalArgumentException("beanProperty cannot be null");
        if (component == null) throw new IllegalArgumentException("component cannot be null");
        if (componentProperty == null) throw new IllegalArgumentException("componentProperty cannot be null");
        
        // connect value model and component and update the connection to let the value model determine the property to bind
        PropertyConnector.connectAndUpdate(new ValueModelSwingThreading(new ValueModelIAEPopup(beanAdapter.getValueModel(beanProperty), component)), component, componentProperty);
        // Runs only after connecting succeeded; the stored name is the bean property, not the
        // component property.
        storeBindingInfo(component, beanAdapter, beanProperty);
    }

    //------------------------------------------------------------------------------------------------------------------
    //
    //------------------------------------------------------------------------------------------------------------------
    
    public static void bind(ValueModel valueModel, org.welrito.swing.JButtonGroup buttonGroup, String property) {
        // The group must hold at least one button, whose first entry parents any error dialog; an
        // empty list makes get(0) throw IndexOutOfBoundsException, and no null checks are made
        // here.
        PropertyConnector.connectAndUpdate(
            new ValueModelSwingThreading(new ValueModelIAEPopup(valueModel, buttonGroup.getButtons().get(0))),
            buttonGroup, property);
    }
    
    public static void bind(BeanAdapter beanAdapter, String beanProperty, org.welrito.swing.JButtonGroup buttonGroup, String property) {
        bind(beanAdapter.getValueModel(beanProperty), buttonGroup, property);
        // Binding info is stored per button rather than for the group, so getBindingInfo answers
        // for whichever button is asked about.
        List<javax.swing.AbstractButton> lButtons = buttonGroup.getButtons();
        for (javax.swing.AbstractButton lAbstractButton : lButtons) {
            storeBindingInfo(lAbstractButton, beanAdapter, beanProperty);
        }
    }
    
    public static void bind(BeanAdapter beanAdapter, String beanProperty, org.welrito.swing.JButtonGroup buttonGroup) {
        // Binds the group's "value" property.
        bind(beanAdapter, beanProperty, buttonGroup, "value");
    }
    
    //------------------------------------------------------------------------------------------------------------------
    // JGoodies wrappers around more or less
    //------------------------------------------------------------------------------------------------------------------

    public static void bind(Component component1, String property1, Component component2, String property2) {
        // Connects the two properties without an initial sync, so they only agree after one of
        // them next changes.
        PropertyConnector.connect(component1, property1, component2, property2);
    }

    public static void bindAndUpdate1(Component component1, String property1, Component component2, String property2) {
        PropertyConnector lPropertyConnector = PropertyConnector.connect(component1, property1, component2, property2);
        // updateProperty1 copies component2's current property2 into component1's property1 once,
        // so component1 starts in sync.
        lPropertyConnector.updateProperty1();
    }
    
    public static void bindAndUpdate2(Component component1, String property1, Component component2, String property2) {
        PropertyConnector lPropertyConnector = PropertyConnector.connect(component1, property1, component2, property2);
        // The reverse direction: component2's property2 is set once from component1's property1.
        lPropertyConnector.updateProperty2();
    }

    //------------------------------------------------------------------------------------------------------------------
    // bind a BeanAdapter to a PropertyChangeListener
    //------------------------------------------------------------------------------------------------------------------
    public static void bind(BeanAdapter beanAdapter, String beanProperty, PropertyChangeListener pcl) {
    	// setup a connection between the DummyEntity.value and the beanProperty
    	DummyEntity lDummyEntity = new DummyEntity();
    	// The listener is registered before connectAndUpdate so it also hears the initial copy of
    	// the bean value; a bean value of "A" fires value null -> "A", while a null bean value
    	// fires nothing because DummyEntity skips equal values.
    	lDummyEntity.addPropertyChangeListener(pcl);
    	// The null component makes ValueModelIAEPopup parent any error dialog to the current
    	// keyboard focus owner.
    	PropertyConnector.connectAndUpdate(new ValueModelSwingThreading(new ValueModelIAEPopup(beanAdapter.getValueModel(beanProperty), null)), lDummyEntity, "value");
    }

    /**
     * A minimal bean with one bound "value" property, used as a PropertyConnector target so that
     * bean property changes reach a plain PropertyChangeListener.
     */
    public static class DummyEntity {
		// -------------------------------------------------------------------------
		//	Properties
		// -------------------------------------------------------------------------
		
		/**
		 * <p>
		 * Getter for ' value '.
		 * </p>
		 *
		 * @return ' value '.
		 */
		public Object getValue() {
			return iValue;
		}
		
		/**
		 * <p>
		 * Setter for ' value '.
		 * </p>
		 *
		 * @param value Value to set for ' value '.
		 */
		public void setValue(Object value) {
			// The new value is stored even when it equals the old one, but an event is fired only
			// on a real change as judged by ObjectUtil.equals.
			Object lValue = iValue;
			iValue = value;
			if (ObjectUtil.equals(lValue, value)) {
				return;
			}
			iPropertyChangeSupport.firePropertyChange("value", lValue, value);
	    }
		volatile Object iValue = null;
		
	    // -------------------------------------------------------------------------
	    //	Misc
	    // -------------------------------------------------------------------------
    	
		public PropertyChangeListener[] getPropertyChangeListeners() {
			return iPropertyChangeSupport.getPropertyChangeListeners();
		}

		public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
			iPropertyChangeSupport.addPropertyChangeListener(listener);
		}

		public void removePropertyChangeListener(PropertyChangeListener listener) {
			iPropertyChangeSupport.removePropertyChangeListener(listener);
		}

		public PropertyChangeListener[] getPropertyChangeListeners(String propertyName) {
			return iPropertyChangeSupport.getPropertyChangeListeners(propertyName);
		}

		public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
			iPropertyChangeSupport.addPropertyChangeListener(propertyName, listener);
		}

		public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
			iPropertyChangeSupport.removePropertyChangeListener(propertyName, listener);
		}

		/**
		 * Created with the instance and using it as the event source, so listeners can be added
		 * right after construction.
		 */
		private transient volatile PropertyChangeSupport iPropertyChangeSupport = new PropertyChangeSupport(this);

    }
    
    //------------------------------------------------------------------------------------------------------------------
    // combobox
    //------------------------------------------------------------------------------------------------------------------
    
    public static void bindComboboxToValueModel(final javax.swing.JComboBox jcombobox, final ValueModel valueModel, final boolean allowNull) {

        // ComboBox -> ValueModel
        jcombobox.addActionListener(new ActionListener() {
            // Runs on every action event of the box and pushes the selected item into the value
            // model.
            public void actionPerformed(ActionEvent e) {
                javax.swing.JComboBox lJComboBox = (javax.swing.JComboBox)e.getSource();
                Object lObject = lJComboBox.getSelectedItem();
                // With allowNull false a null selection leaves the value model unchanged; with
                // true, null is written as well.
                if (allowNull || (!allowNull && (lObject != null))) {
                    valueModel.setValue(lObject);
                }
            }
        });

        // ValueModel -> Combobox
        valueModel.addValueChangeListener(new PropertyChangeListener() {
            // Model changes are mirrored into the box; JComboBox.setSelectedItem may fire the
            // action listener above, which then writes the same value back to the model.
            public void propertyChange(PropertyChangeEvent evt) {
                Object lObject = evt.getNewValue();
                jcombobox.setSelectedItem(lObject);
                jcombobox.repaint();
            }
        });

        // initialize the selection from the model
        Object lObject = valueModel.getValue();
        // The box starts out showing the model's current value; a non-editable JComboBox ignores a
        // value that is not among its items.
        jcombobox.setSelectedItem(lObject);
        jcombobox.repaint();
    }

    public static void bindJdbcComboboxToValueModel(final javax.swing.JComboBox jcombobox, final ValueModel valueModel, final boolean allowNull) {

        // ComboBox -> ValueModel
        jcombobox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                javax.swing.JComboBox lJComboBox = (javax.swing.JComboBox)e.getSource();
                Object lObject = lJComboBox.getSelectedItem();
                if (lObject != null) {
                    // Items must be TableModelValueWrapper.ValueWrapper instances; the wrapped
                    // value, not the wrapper, goes to the model, so for allowNull a null item and
                    // a wrapper holding null both count as null.
                    lObject = ((TableModelValueWrapper.ValueWrapper)lObject).getValue();
                }
                if (allowNull || (!allowNull && (lObject != null))) {
                    valueModel.setValue(lObject);
                }
            }
        });

        // ValueModel -> Combobox
        valueModel.addValueChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                Object lObject = evt.getNewValue();
                // The box's model must be a JdbcComboBoxModel or this cast throws
                // ClassCastException; wrap turns the raw model value into the item form the box
                // holds.
                lObject = ((JdbcComboBoxModel)jcombobox.getModel()).wrap(lObject);
                // through the model, which also takes a value that is not in its list
                jcombobox.getModel().setSelectedItem(lObject);
            }
        });

        // initialize the selection from the model
        Object lObject = valueModel.getValue();
        // The initial selection is wrapped and set through the model, the same way the listener
        // above does it.
        lObject = ((JdbcComboBoxModel)jcombobox.getModel()).wrap(lObject);
        jcombobox.getModel().setSelectedItem(lObject);
    }
    
    //------------------------------------------------------------------------------------------------------------------
    // keep  some binding info
    //------------------------------------------------------------------------------------------------------------------
    
    public static class BindingInfo {
        /**
         * Bean class at binding time; stays null when the adapter had no bean.
         */
        public Class boundToClass = null;
        /**
         * Name of the bean property, not of the component property.
         */
        public String boundToPropertyName = null;
    }
    
    // map of components with binding info
    private static volatile Map<Component, BindingInfo> cBindingInfoMap = new WeakHashMap<Component, BindingInfo>();

    public static BindingInfo getBindingInfo(Component c) {
        // Returns null for a component never bound through the bean-adapter methods, or whose
        // entry went away with the component.
        return cBindingInfoMap.get(c);
    }

    public static void storeBindingInfo(Component component, BeanAdapter beanAdapter, String beanProperty) {
        BindingInfo lBindingInfo = new BindingInfo();
        if (beanAdapter.getBean() != null) {
                lBindingInfo.boundToClass = beanAdapter.getBean().getClass();
            }
        lBindingInfo.boundToPropertyName = beanProperty;
        // The weak map keeps an entry only while its component is otherwise reachable; binding the
        // same component again replaces its earlier info.
        cBindingInfoMap.put(component, lBindingInfo);
    }

    //------------------------------------------------------------------------------------------------------------------
    // new improved way of binding
    //------------------------------------------------------------------------------------------------------------------
    
    public static Binding bind(BeanAdapter ba, String propertyName) {
        // Only records the adapter and property name; nothing is bound until one of the to()
        // methods is called.
        return new Binding(ba, propertyName);
    }

    /**
     * Fluent form of bind(). The to() methods store the binding info, as bind() does.
     */
    public static class Binding {
        
        public Binding(BeanAdapter ba, String propertyName) {
            iBeanAdapter = ba;
            iBeanAdapterPropertyName = propertyName;
        }
        private BeanAdapter iBeanAdapter = null;
        private String iBeanAdapterPropertyName = null;        
        private Component iComponent = null;
        private String iComponentPropertyName = null;
        
        /**
         * Each call binds another component, so chained calls such as bind(ba, "name").to(a).to(b)
         * attach one bean property to several components.
         */
        public Binding to(Component component) {
            iComponent = component;
            bind(iBeanAdapter.getValueModel(iBeanAdapterPropertyName), component);
            storeBindingInfo(component, iBeanAdapter, iBeanAdapterPropertyName);
            return this;
        }        
        /**
         * Binds the given component property explicitly, skipping the type-based lookup of
         * bind(ValueModel, Component).
         */
        public Binding to(Component component, String propertyName) {
            iComponent = component;
            iComponentPropertyName = propertyName;
            bind(iBeanAdapter.getValueModel(iBeanAdapterPropertyName), component, propertyName);
            storeBindingInfo(component, iBeanAdapter, iBeanAdapterPropertyName);
            return this;
        }        
    }

}
