// Stand-in for the component type a queue node carries (the code only stores it).
package app.component;

public class Component {
}
