/*
 * Base for named action parameters: stores the name given at construction and returns it
 * unchanged.
 */
package org.briledex.ui.actions;

public abstract class AbstractActionParameter implements IActionParameter {

    private String m_name;

    protected AbstractActionParameter(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }
}
