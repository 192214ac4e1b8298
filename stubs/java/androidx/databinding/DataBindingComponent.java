// Stands in for the androidx.databinding runtime (not served): the binding component type that the
// generated bindings pass along. The app declares no binding adapters needing a component.
package androidx.databinding;

public interface DataBindingComponent {
}
