/**
 * Holds no state; the private constructor stops outside code from creating instances.
 */
public final class JavaProcess {
    private JavaProcess(){
    }
}
