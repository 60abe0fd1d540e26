// Stand-in for the maker's library class, written from its callers here.
package torn.util;

// A callable of fixed arity; call(Object[]) routes to the invoke() of that many arguments.
public abstract class Function{
	protected final int arity;

	public Function(int arity){
		this.arity = arity;
	}

	public Object invoke(){
		throw unsupported(0);
	}

	public Object invoke(Object a){
		throw unsupported(1);
	}

	public Object invoke(Object a, Object b){
		throw unsupported(2);
	}

	public Object call(Object[] args){
		int n = args == null ? 0 : args.length;
		switch(n){
			case 0: return invoke();
			case 1: return invoke(args[0]);
			case 2: return invoke(args[0], args[1]);
			default: throw unsupported(n);
		}
	}

	private UnsupportedOperationException unsupported(int n){
		return new UnsupportedOperationException("function of arity " + arity + " called with " + n + " arguments");
	}
}
