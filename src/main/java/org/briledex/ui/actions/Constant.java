/*
 * Action parameter holding a fixed value supplied at construction, returned as is.
 */
package org.briledex.ui.actions;

public class Constant extends AbstractActionParameter {

    private Object m_value;

    public Constant(String name, Object value) {
        super(name);
        m_value = value;
    }

    public Object getValue() {
        return m_value;
    }

}
