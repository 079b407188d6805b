/*
 * Parses a small prefix-call expression language, such as PLUS(GETLVAR(n),1) or
 * SETLVAR(a,1);GETLVAR(a), into a tree of Function objects and evaluates that tree against an
 * ActionTarget. getFunction reads one call from the front of a shared StringBuffer and picks a
 * subclass by its name prefix. Each subclass's parse consumes its operands and closing ')', then
 * Function.parse follows a ';' into mNextFunction. Operand kinds are checked at parse time by
 * walking each chain with the check*Func methods, so a chain may begin with void steps but must
 * end in a step of the expected kind. At run time the public evaluate* wrappers turn an
 * IllegalAccessException for an unsupported kind into 0, false or null, and void steps act before
 * passing the request down the chain.
 */
package com.prinedex.theme.sskin.liveback.action;

import android.util.FloatMath;

import com.prinedex.theme.sskin.liveback.common.DebugInfo;

public abstract class Function {
	/**
	 * Successor in a ';'-separated chain, set only by parse; null ends the chain. When a chain is
	 * used as an operand, only VoidFunction steps may have a successor, because every check*Func
	 * rejects any other step that has one.
	 */
	protected Function mNextFunction = null;

	/**
	 * Each kind-specific hook either computes a value or throws IllegalAccessException to signal
	 * that this function cannot yield that kind. The typed abstract subclasses below fill every
	 * unsupported hook with such a throw, so a concrete function implements only its own kind.
	 */
	protected abstract long evaluateLongImpl(ActionTarget target)
			throws IllegalAccessException;

	protected abstract void evaluateVoidImpl(ActionTarget target)
			throws IllegalAccessException;

	protected abstract boolean evaluateBooleanImpl(ActionTarget target)
			throws IllegalAccessException;

	protected abstract String evaluateStringImpl(ActionTarget target)
			throws IllegalAccessException;

	protected abstract float evaluateFloatImpl(ActionTarget target)
			throws IllegalAccessException;

	/**
	 * Caller-facing form of the long hook: an unsupported kind becomes 0 instead of an exception.
	 * Only IllegalAccessException is caught, so a NumberFormatException from a constant's
	 * Long.parseLong passes through to the caller.
	 */
	public long evaluateLong(ActionTarget target) {
		try {
			return evaluateLongImpl(target);
		} catch (IllegalAccessException e) {
			return 0;
		}
	}

	/**
	 * Runs this step's action, then the rest of the chain recursively. The call to the successor
	 * sits inside the try, so a step that throws, such as a constant or a value function placed in
	 * a void chain, stops the chain at that point and no later step runs. A failure further down
	 * is caught by that step's own evaluateVoid.
	 */
	public void evaluateVoid(ActionTarget target) {
		try {
			evaluateVoidImpl(target);
			if (mNextFunction != null) {
				mNextFunction.evaluateVoid(target);
			}
		} catch (IllegalAccessException e) {
		}
	}

	/**
	 * Unsupported kinds read as false, so a boolean consumer cannot tell a real false from a
	 * function that yields no boolean.
	 */
	public boolean evaluateBoolean(ActionTarget target) {
		try {
			return evaluateBooleanImpl(target);
		} catch (IllegalAccessException e) {
			return false;
		}
	}

	/**
	 * Returns null, not an empty string, when this function cannot yield text, so string consumers
	 * such as EqualFunction and the lookups below check for null.
	 */
	public String evaluateString(ActionTarget target) {
		try {
			return evaluateStringImpl(target);
		} catch (IllegalAccessException e) {
			return null;
		}
	}

	/**
	 * Unsupported kinds read as 0, the same as a real zero result.
	 */
	public float evaluateFloat(ActionTarget target) {
		try {
			return evaluateFloatImpl(target);
		} catch (IllegalAccessException e) {
			return 0;
		}
	}

	/**
	 * Base parse, reached through super.parse after a subclass has consumed its own ')'; it
	 * handles only what follows the call. A leading ';' is removed and the next call is parsed
	 * into mNextFunction. Any other character, such as ',' or ')', is left in place for the
	 * enclosing parser. A ';' that ends the buffer is removed and leaves no successor.
	 */
	protected boolean parse(StringBuffer syntax) {
		if (syntax.length() > 0) {
			if (syntax.charAt(0) == ';') { // move to next chain
				syntax.delete(0, 1);
				if (syntax.length() > 0) {
					mNextFunction = getFunction(syntax);
					// A successor that fails to parse fails this step too, so getFunction returns
					// null for the whole chain.
					if (mNextFunction == null) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Builds one function from the front of syntax and returns it, or null when its parse fails.
	 * The buffer is edited in place: on success it starts just past the parsed call and any ';'
	 * chain after it, except for constants, which leave their text in place. On failure the buffer
	 * is left partly consumed, so a caller cannot retry from the same text.
	 */
	public static Function getFunction(StringBuffer syntax) {
		Function f = null;
		int length;
		// StringBuffer has no startsWith, so prefixes are tested on this snapshot while all
		// deletions go to the live buffer that the nested parsers share.
		String tx = syntax.toString();
		// Each long-form prefix ends in '(' so that LT( never matches LTE( text and EQ( never
		// matches EQUAL( text. The float names such as PLUSF are tested without '(' but cannot be
		// caught by the long forms, since PLUSF( does not start with PLUS(.
		if (tx.startsWith("RANDOM(")) {
			length = "RANDOM(".length();
			DebugInfo.logFunction("[getFunction]RandomFunction creation");
			f = new RandomFunction();
			// The prefix, '(' included, is deleted before parse, so the subclass sees only its
			// operands: for PLUS(1,2) PlusFunction receives 1,2).
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("PLUS(")) {
			length = "PLUS(".length();
			DebugInfo.logFunction("[getFunction]PlusFunction creation");
			f = new PlusFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("MINUS(")) {
			length = "MINUS(".length();
			DebugInfo.logFunction("[getFunction]MinusFunction creation");
			f = new MinusFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("MULTI(")) {
			length = "MULTI(".length();
			DebugInfo.logFunction("[getFunction]MultiFunction creation");
			f = new MultiFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("DIV(")) {
			length = "DIV(".length();
			DebugInfo.logFunction("[getFunction]DivFunction creation");
			f = new DivFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("MOD(")) {
			// DIV( has the same four-character length as MOD(, so exactly the matched prefix is
			// removed.
			length = "DIV(".length();
			DebugInfo.logFunction("[getFunction]ModFunction creation");
			f = new ModFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("TOUCHX(")) {
			length = "TOUCHX(".length();
			DebugInfo.logFunction("[getFunction]TouchXFunction creation");
			f = new TouchXFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("TOUCHY(")) {
			length = "TOUCHY(".length();
			DebugInfo.logFunction("[getFunction]TouchYFunction creation");
			f = new TouchYFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("CURRENTX(")) {
			length = "CURRENTX(".length();
			DebugInfo.logFunction("[getFunction]CurrentXFunction creation");
			f = new CurrentXFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("CURRENTY(")) {
			length = "CURRENTY(".length();
			DebugInfo.logFunction("[getFunction]CurrentYFunction creation");
			f = new CurrentYFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("WIDTH(")) {
			length = "WIDTH(".length();
			DebugInfo.logFunction("[getFunction]WidthFunction creation");
			f = new WidthFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("HEIGHT(")) {
			length = "HEIGHT(".length();
			DebugInfo.logFunction("[getFunction]HeightFunction creation");
			f = new HeightFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("CURRENTALPHA(")) {
			length = "CURRENTALPHA(".length();
			DebugInfo.logFunction("[getFunction]CurrentAlphaFunction creation");
			f = new CurrentAlphaFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("CURRENTANGLE(")) {
			length = "CURRENTANGLE(".length();
			DebugInfo.logFunction("[getFunction]CurrentAngleFunction creation");
			f = new CurrentAngleFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("CURRENTSCALE(")) {
			length = "CURRENTSCALE(".length();
			DebugInfo.logFunction("[getFunction]CurrentScaleFunction creation");
			f = new CurrentScaleFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("OBJECTCOUNT(")) {
			length = "OBJECTCOUNT(".length();
			DebugInfo.logFunction("[getFunction]ObjectCountFunction creation");
			f = new ObjectCountFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("MAX(")) {
			length = "MAX(".length();
			DebugInfo.logFunction("[getFunction]MaxFunction creation");
			f = new MaxFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("MIN(")) {
			length = "MIN(".length();
			DebugInfo.logFunction("[getFunction]MinFunction creation");
			f = new MinFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("NOT(")) {
			length = "NOT(".length();
			DebugInfo.logFunction("[getFunction]NotFunction creation");
			f = new NotFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("AND(")) {
			// NOT( has the same four-character length as AND(, so exactly the matched prefix is
			// removed.
			length = "NOT(".length();
			DebugInfo.logFunction("[getFunction]AndFunction creation");
			f = new AndFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("OR(")) {
			length = "OR(".length();
			DebugInfo.logFunction("[getFunction]OrFunction creation");
			f = new OrFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("EQUAL(")) {
			length = "EQUAL(".length();
			DebugInfo.logFunction("[getFunction]EqualFunction creation");
			f = new EqualFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("LT(")) {
			length = "LT(".length();
			DebugInfo.logFunction("[getFunction]LTFunction creation");
			f = new LTFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("LTE(")) {
			length = "LTE(".length();
			DebugInfo.logFunction("[getFunction]LTEFunction creation");
			f = new LTEFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("GT(")) {
			length = "GT(".length();
			DebugInfo.logFunction("[getFunction]GTFunction creation");
			f = new GTFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("GTE(")) {
			length = "GTE(".length();
			DebugInfo.logFunction("[getFunction]GTEFunction creation");
			f = new GTEFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("EQ(")) {
			length = "EQ(".length();
			DebugInfo.logFunction("[getFunction]EQFunction creation");
			f = new EQFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("STATE(")) {
			length = "STATE(".length();
			DebugInfo.logFunction("[getFunction]StateFunction creation");
			f = new StateFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("GETIMAGE(")) {
			length = "GETIMAGE(".length();
			DebugInfo.logFunction("[getFunction]GetImageFunction creation");
			f = new GetImageFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("TOSTRING(")) {
			length = "TOSTRING(".length();
			DebugInfo.logFunction("[getFunction]ToStringFunction creation");
			f = new ToStringFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("TEXT(")) {
			length = "TEXT(".length();
			DebugInfo.logFunction("[getFunction]GetTextFunction creation");
			f = new GetTextFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("SETLVAR(")) {
			length = "SETLVAR(".length();
			DebugInfo.logFunction("[getFunction]SetLongValueFunction creation");
			f = new SetLongValueFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("GETLVAR(")) {
			length = "GETLVAR(".length();
			DebugInfo.logFunction("[getFunction]GetLongValueFunction creation");
			f = new GetLongValueFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("SQRT(")) {
			length = "SQRT(".length();
			DebugInfo.logFunction("[getFunction]SqrtFunction creation");
			f = new SqrtFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("SETFVAR(")) {
			length = "SETFVAR(".length();
			DebugInfo.logFunction("[getFunction]SetFloatValueFunction creation");
			f = new SetFloatValueFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("GETFVAR(")) {
			length = "GETFVAR(".length();
			DebugInfo.logFunction("[getFunction]GetFloatValueFunction creation");
			f = new GetFloatValueFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("L2F(")) {
			length = "L2F(".length();
			DebugInfo.logFunction("[getFunction]Long2FloatFunction creation");
			f = new LongToFloatFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("F2L(")) {
			length = "F2L(".length();
			DebugInfo.logFunction("[getFunction]FloatToLongFunction creation");
			f = new FloatToLongFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("PLUSF")) {
			// The match is on PLUSF alone, but six characters are deleted, so the text is expected
			// to read PLUSF( and the character after the F is removed whatever it is; the float
			// forms below follow the same rule.
			length = "PLUSF(".length();
			DebugInfo.logFunction("[getFunction]AddFloatFunction creation");
			f = new PlusFloatFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("MINUSF")) {
			length = "MINUSF(".length();
			DebugInfo.logFunction("[getFunction]MinusFloatFunction creation");
			f = new MinusFloatFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("MULTIF")) {
			length = "MULTIF(".length();
			DebugInfo.logFunction("[getFunction]MultiFloatFunction creation");
			f = new MultiFloatFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("DIVF")) {
			length = "DIVF(".length();
			DebugInfo.logFunction("[getFunction]DivFloatFunction creation");
			f = new DivFloatFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("MINF")) {
			length = "MINF(".length();
			DebugInfo.logFunction("[getFunction]MinFloatFunction creation");
			f = new MinFloatFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("MAXF")) {
			length = "MAXF(".length();
			DebugInfo.logFunction("[getFunction]MaxFloatFunction creation");
			f = new MaxFloatFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("CONDITION(")) {
			length = "CONDITION(".length();
			DebugInfo.logFunction("[getFunction]ConditionFunction creation");
			f = new ConditionFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("SETSVAR(")) {
			length = "SETSVAR(".length();
			DebugInfo.logFunction("[getFunction]SetStringValueFunction creation");
			f = new SetStringValueFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("GETSVAR(")) {
			length = "GETSVAR(".length();
			DebugInfo.logFunction("[getFunction]GetStringValueFunction creation");
			f = new GetStringValueFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("NULL(")) {
			length = "NULL(".length();
			DebugInfo.logFunction("[getFunction]NullFunction creation");
			f = new NullFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("SETBVAR(")) {
			length = "SETBVAR(".length();
			DebugInfo.logFunction("[getFunction]SetBooleanValueFunction creation");
			f = new SetBooleanValueFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else if (tx.startsWith("GETBVAR(")) {
			length = "GETBVAR(".length();
			DebugInfo.logFunction("[getFunction]GetBooleanValueFunction creation");
			f = new GetBooleanValueFunction();
			if (f.parse(syntax.delete(0, length))) {
				return f;
			}
		} else {
			// No known name matched, so the text is taken as a literal. ConstFunction.parse does
			// not delete its text, so the literal stays at the front of the buffer until the
			// enclosing parser cuts through its next ',' or ')'.
			f = new ConstFunction();
			DebugInfo.logFunction("[getFunction]ConstFunction creation");
			if (f.parse(syntax)) {
				return f;
			}
		}
		// Reached only when the chosen subclass's parse failed, since every branch returns its
		// function on success.
		return null;
	}

	/** true if the chain ends in a function that yields a long */
	static boolean checkLongFunc(Function f) {
		// Walks the chain: a void step with a successor defers to that successor, and the last
		// step must be a LongFunction or a constant that parses as a long. A non-void step with a
		// successor fails, as does null. Example: SETLVAR(x,5);GETLVAR(x) passes because the void
		// SETLVAR step leads to the long GETLVAR step.
		boolean ret = false;
		if (f != null) {
			if (f instanceof VoidFunction && f.mNextFunction != null) {
				ret = checkLongFunc(f.mNextFunction);
			} else if (f.mNextFunction == null) {
				if (f instanceof LongFunction) {
					ret = true;
				} else if (f instanceof ConstFunction
						&& ((ConstFunction) f).isLong()) {
					ret = true;
				}
			}
		}
		return ret;
	}

	/** true if the chain ends in a function that yields a string */
	static boolean checkStringFunc(Function f) {
		// Any constant counts as a string, so digit text such as 42 is accepted where a name is
		// expected, while a long-yielding function is not; TOSTRING converts such results.
		boolean ret = false;
		if (f != null) {
			if (f instanceof VoidFunction && f.mNextFunction != null) {
				ret = checkStringFunc(f.mNextFunction);
			} else if (f.mNextFunction == null
					&& (f instanceof StringFunction || f instanceof ConstFunction)) {
				ret = true;
			}
		}
		return ret;
	}

	/** true if the chain ends in a function that yields a boolean */
	static boolean checkBooleanFunc(Function f) {
		// A constant counts only when it is exactly true or false in lower case. getBoolean would
		// read TRUE as true, but such text is rejected here before evaluation.
		boolean ret = false;
		if (f != null) {
			if (f instanceof VoidFunction && f.mNextFunction != null) {
				ret = checkBooleanFunc(f.mNextFunction);
			} else if (f.mNextFunction == null) {
				if (f instanceof BooleanFunction) {
					ret = true;
				} else if (f instanceof ConstFunction
						&& ((ConstFunction) f).isBoolean()) {
					ret = true;
				}
			}
		}
		return ret;
	}

	/** true if the chain consists of void functions only */
	static boolean checkVoidFunc(Function f) {
		// Every step must be void, so a CONDITION branch cannot end in a value. NullFunction,
		// whose action is empty, passes this test as a do-nothing branch.
		boolean ret = false;
		if (f != null) {
			if (f instanceof VoidFunction && f.mNextFunction != null) {
				ret = checkVoidFunc(f.mNextFunction);
			} else if (f.mNextFunction == null && f instanceof VoidFunction) {
				ret = true;
			}
		}
		return ret;
	}

	/** true if the chain ends in a function that yields a float */
	static boolean checkFloatFunc(Function f) {
		// Long-yielding functions fail this test, so their results reach float operators only
		// through L2F. Any text Float.parseFloat accepts counts as a float constant, including
		// integer text such as 3.
		boolean ret = false;
		if (f != null) {
			if (f instanceof VoidFunction && f.mNextFunction != null) {
				ret = checkFloatFunc(f.mNextFunction);
			} else if (f.mNextFunction == null) {
				if (f instanceof FloatFunction) {
					ret = true;
				} else if (f instanceof ConstFunction
						&& ((ConstFunction) f).isFloat()) {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Evaluates an operand already checked at parse time. Void steps go through evaluateLong so
	 * their actions run before the chain's final value is read. A constant is re-parsed on every
	 * call, and any other kind gives -1.
	 */
	private static long getLong(Function f, ActionTarget target) {
		if (f instanceof LongFunction || f instanceof VoidFunction) {
			return f.evaluateLong(target);
		}
		return (f instanceof ConstFunction) ? ((ConstFunction) f).getLong() : -1;
	}

	/**
	 * Constants return their raw text; string and void chains are evaluated and may give null.
	 */
	private static String getString(Function f, ActionTarget target) {
		if (f instanceof StringFunction || f instanceof VoidFunction) {
			return f.evaluateString(target);
		}
		return (f instanceof ConstFunction) ? ((ConstFunction) f).getString()
				: null;
	}

	/**
	 * A constant reads true only for text equal to true ignoring case, following
	 * Boolean.parseBoolean; anything else is false.
	 */
	private static boolean getBoolean(Function f, ActionTarget target) {
		if (f instanceof BooleanFunction || f instanceof VoidFunction) {
			return f.evaluateBoolean(target);
		}
		return (f instanceof ConstFunction) ? ((ConstFunction) f).getBoolean()
				: false;
	}

	/**
	 * Operands of other kinds give 0; float and void chains are evaluated through the wrapper.
	 */
	private static float getFloat(Function f, ActionTarget target) {
		if (f instanceof FloatFunction || f instanceof VoidFunction) {
			return f.evaluateFloat(target);
		}
		return (f instanceof ConstFunction) ? ((ConstFunction) f).getFloat() : 0;
	}

	/**
	 * Base for functions that yield only a float. Asking one for any other kind throws, which the
	 * wrappers turn into 0, false or null, and evaluateVoid ignores.
	 */
	public static abstract class FloatFunction extends Function {
		protected long evaluateLongImpl(ActionTarget target)
				throws IllegalAccessException {
			throw new IllegalAccessException();
		}

		protected void evaluateVoidImpl(ActionTarget target)
				throws IllegalAccessException {
			throw new IllegalAccessException();
		}

		protected boolean evaluateBooleanImpl(ActionTarget target)
				throws IllegalAccessException {
			throw new IllegalAccessException();
		}

		protected String evaluateStringImpl(ActionTarget target)
				throws IllegalAccessException {
			throw new IllegalAccessException();
		}
	}

	/**
	 * Base for functions that yield only a long; other kinds throw, and the wrappers supply their
	 * defaults.
	 */
	public static abstract class LongFunction extends Function {
		protected String evaluateStringImpl(ActionTarget target)
				throws IllegalAccessException {
			throw new IllegalAccessException();
		}

		protected boolean evaluateBooleanImpl(ActionTarget target)
				throws IllegalAccessException {
			throw new IllegalAccessException();
		}

		protected void evaluateVoidImpl(ActionTarget target)
				throws IllegalAccessException {
			throw new IllegalAccessException();
		}

		protected float evaluateFloatImpl(ActionTarget target)
				throws IllegalAccessException {
			throw new IllegalAccessException();
		}
	}

	/**
	 * Base for action steps. Asked for a value, a step runs its own action and then asks its
	 * successor for that value, so A;B;C yields C's value after A and B have acted. With no
	 * successor there is no value to give, so each hook throws.
	 */
	public static abstract class VoidFunction extends Function {
		protected long evaluateLongImpl(ActionTarget target)
				throws IllegalAccessException {
			if (mNextFunction == null) {
				throw new IllegalAccessException();
			}
			// Calls evaluateVoidImpl rather than evaluateVoid because evaluateVoid would also run
			// every later step, and the successors would then act a second time while producing
			// the value.
			evaluateVoidImpl(target);
			return mNextFunction.evaluateLong(target);
		}

		protected boolean evaluateBooleanImpl(ActionTarget target)
				throws IllegalAccessException {
			if (mNextFunction == null) {
				throw new IllegalAccessException();
			}
			evaluateVoidImpl(target);
			return mNextFunction.evaluateBoolean(target);
		}

		protected String evaluateStringImpl(ActionTarget target)
				throws IllegalAccessException {
			if (mNextFunction == null) {
				throw new IllegalAccessException();
			}
			evaluateVoidImpl(target);
			return mNextFunction.evaluateString(target);
		}

		protected float evaluateFloatImpl(ActionTarget target)
				throws IllegalAccessException {
			if (mNextFunction == null) {
				throw new IllegalAccessException();
			}
			evaluateVoidImpl(target);
			return mNextFunction.evaluateFloat(target);
		}
	}

	/**
	 * Base for functions that yield only a boolean; other kinds throw, and the wrappers supply
	 * their defaults.
	 */
	public static abstract class BooleanFunction extends Function {
		protected long evaluateLongImpl(ActionTarget target)
				throws IllegalAccessException {
			throw new IllegalAccessException();
		}

		protected String evaluateStringImpl(ActionTarget target)
				throws IllegalAccessException {
			throw new IllegalAccessException();
		}

		protected void evaluateVoidImpl(ActionTarget target)
				throws IllegalAccessException {
			throw new IllegalAccessException();
		}

		protected float evaluateFloatImpl(ActionTarget target)
				throws IllegalAccessException {
			throw new IllegalAccessException();
		}
	}

	/**
	 * Base for functions that yield only a string; other kinds throw, and the wrappers supply
	 * their defaults.
	 */
	public static abstract class StringFunction extends Function {
		protected long evaluateLongImpl(ActionTarget target)
				throws IllegalAccessException {
			throw new IllegalAccessException();
		}

		protected boolean evaluateBooleanImpl(ActionTarget target)
				throws IllegalAccessException {
			throw new IllegalAccessException();
		}

		protected void evaluateVoidImpl(ActionTarget target)
				throws IllegalAccessException {
			throw new IllegalAccessException();
		}

		protected float evaluateFloatImpl(ActionTarget target)
				throws IllegalAccessException {
			throw new IllegalAccessException();
		}
	}

	/* Constant value representation */
	private static class ConstFunction extends Function {
		/**
		 * Raw literal text as cut by parse; it is kept as text and converted to the requested kind
		 * on every read.
		 */
		protected String mValue;

		public long getLong() {
			// Hex constants are read as a full long, as in evaluateLongImpl, so "0x80000000"
			// gives 2147483648 through both.
			// getLong(Function, ActionTarget) uses this method for every constant operand.
			return (mValue.indexOf("0x") == 0) ? Long.parseLong(mValue
					.substring("0x".length()), 16) : Long.parseLong(mValue);
		}

		public String getString() {
			return mValue;
		}

		public boolean getBoolean() {
			return Boolean.parseBoolean(mValue);
		}

		public float getFloat() {
			return Float.parseFloat(mValue);
		}

		/**
		 * Applies the same lowercase 0x rule as getLong, so 0x1F passes while 0X1F and 1.5 do not.
		 */
		public boolean isLong() {
			boolean ret = false;
			try {
				if (mValue.indexOf("0x") == 0) {
					Long.parseLong(mValue.substring("0x".length()), 16);
				} else {
					Long.parseLong(mValue);
				}
				ret = true;
			} catch (NumberFormatException e) {
				/* not long */
			}
			return ret;
		}

		/**
		 * Float.parseFloat also accepts forms such as 1e3, NaN and a trailing f, so these pass as
		 * float constants.
		 */
		public boolean isFloat() {
			boolean ret = false;
			try {
				Float.parseFloat(mValue);
				ret = true;
			} catch (NumberFormatException e) {
				/* not float */
			}
			return ret;
		}

		public boolean isBoolean() {
			return (mValue.equals("true") || mValue.equals("false")) ? true
					: false;
		}

		/**
		 * Takes the literal up to whichever of ',' or ')' comes first, or the whole remainder when
		 * neither occurs, and deletes nothing. Example: in 12,GETLVAR(a)) the comma at index 2
		 * precedes the ')' at index 12, giving 12. A delimiter at index 0, meaning an empty
		 * literal, fails, as does a ',' with no ')' anywhere after it. Function.parse is not
		 * called, so a constant never gets a successor.
		 */
		protected boolean parse(StringBuffer syntax) {
			DebugInfo.logFunction("[ConstFunction.parse]syntax=" + syntax);

			boolean ret = true;
			int idxComma = syntax.indexOf(",");
			int idxParen = syntax.indexOf(")");
			if (idxComma < 0 && idxParen < 0) {
				mValue = syntax.substring(0);
			} else if ((idxComma > 0) && (idxParen > 0)) {
				if (idxParen < idxComma) {
					mValue = syntax.substring(0, idxParen);
				} else if (idxComma < idxParen) {
					mValue = syntax.substring(0, idxComma);
				} else {
					ret = false;
				}
			} else if ((idxComma < 0) && (idxParen > 0)) {
				mValue = syntax.substring(0, idxParen);
			} else {
				ret = false;
			}
			return ret;
		}

		protected boolean evaluateBooleanImpl(ActionTarget target)
				throws IllegalAccessException {
			return Boolean.parseBoolean(mValue);
		}

		protected long evaluateLongImpl(ActionTarget target)
				throws IllegalAccessException {
			if (mValue.indexOf("0x") == 0) {
				return Long.parseLong(mValue.substring("0x".length()), 16);
			} else {
				return Long.parseLong(mValue);
			}
		}

		protected String evaluateStringImpl(ActionTarget target)
				throws IllegalAccessException {
			return mValue;
		}

		protected void evaluateVoidImpl(ActionTarget target)
				throws IllegalAccessException {
			// A constant performs no action, so as a void step it throws and evaluateVoid skips
			// it.
			throw new IllegalAccessException();
		}

		protected float evaluateFloatImpl(ActionTarget target)
				throws IllegalAccessException {
			return Float.parseFloat(mValue);
		}
	}

	/**
	 * Parses NAME(a,b) with two long operands. After the first operand the buffer is cut through
	 * the next ','. That is right for a nested call, which has consumed its own text, and for a
	 * constant, whose text still sits in front of the comma and goes with it. Example for
	 * PLUS(1,GETLVAR(n)): 1,GETLVAR(n)) becomes GETLVAR(n)), the nested call leaves ), and cutting
	 * through it leaves an empty buffer.
	 */
	private static abstract class Long2LongFunction extends LongFunction {
		protected Function mOperand1, mOperand2;

		protected boolean parse(StringBuffer syntax) {
			boolean result = false;
			Function f1 = getFunction(syntax);
			if (checkLongFunc(f1) == false) {
				DebugInfo.logFunction("[Long2LongFunction.parse]operand1 parse error");
				result = false;
			} else {
				mOperand1 = f1;

				int idx = syntax.indexOf(",");
				if (idx >= 0) {
					syntax.delete(0, idx + 1);
				} else {
					return false;
				}
				Function f2 = getFunction(syntax);
				if (checkLongFunc(f2) == false) {
					DebugInfo.logFunction("[Long2LongFunction.parse]operand2 parse error");
					result = false;
				} else {
					mOperand2 = f2;
					if ((idx = syntax.indexOf(")")) >= 0) {
						syntax.delete(0, idx + 1);
						// What follows the ')' decides chaining: a ';' attaches a successor,
						// anything else is left for the caller.
						result = super.parse(syntax);
					} else {
						return false;
					}
				}
			}
			return result;
		}
	}

	/**
	 * Same cut-and-parse shape as Long2LongFunction, but both operands must be string chains; used
	 * by the object counter.
	 */
	private static abstract class String2LongFunction extends LongFunction {
		protected Function mOperand1, mOperand2;

		protected boolean parse(StringBuffer syntax) {
			boolean result = false;
			Function f1 = getFunction(syntax);
			if (checkStringFunc(f1) == false) {
				DebugInfo.logFunction("[String2LongFunction.parse]operand1 parse error");
				result = false;
			} else {
				mOperand1 = f1;

				int idx = syntax.indexOf(",");
				if (idx >= 0) {
					syntax.delete(0, idx + 1);
				} else {
					return false;
				}
				Function f2 = getFunction(syntax);
				if (checkStringFunc(f2) == false) {
					DebugInfo.logFunction("[String2LongFunction.parse]operand2 parse error");
					result = false;
				} else {
					mOperand2 = f2;
					if ((idx = syntax.indexOf(")")) >= 0) {
						syntax.delete(0, idx + 1);
						result = super.parse(syntax);
					} else {
						return false;
					}
				}
			}
			return result;
		}
	}

	/**
	 * Same shape with two string operands and a boolean result; used by EqualFunction.
	 */
	private static abstract class String2BooleanFunction extends BooleanFunction {
		protected Function mOperand1, mOperand2;

		public boolean parse(StringBuffer syntax) {
			boolean result = false;
			Function f1 = getFunction(syntax);
			if (checkStringFunc(f1) == false) {
				DebugInfo.logFunction("[String2BooleanFunction.parse]operand1 parse error");
				result = false;
			} else {
				mOperand1 = f1;

				int idx = syntax.indexOf(",");
				if (idx >= 0) {
					syntax.delete(0, idx + 1);
				} else {
					return false;
				}
				Function f2 = getFunction(syntax);
				if (checkStringFunc(f2) == false) {
					DebugInfo.logFunction("[String2BooleanFunction.parse]operand2 parse error");
					result = false;
				} else {
					mOperand2 = f2;
					if ((idx = syntax.indexOf(")")) >= 0) {
						syntax.delete(0, idx + 1);
						result = super.parse(syntax);
					} else {
						return false;
					}
				}
			}
			return result;
		}
	}

	/**
	 * Same shape with two boolean operands; used by AND and OR.
	 */
	private static abstract class Boolean2BooleanFunction extends
			BooleanFunction {
		protected Function mOperand1, mOperand2;

		protected boolean parse(StringBuffer syntax) {
			boolean result = false;
			Function f1 = getFunction(syntax);
			if (checkBooleanFunc(f1) == false) {
				DebugInfo.logFunction("[Boolean2BooleanFunction.parse]operand1 parse error");
				result = false;
			} else {
				mOperand1 = f1;

				int idx = syntax.indexOf(",");
				if (idx >= 0) {
					syntax.delete(0, idx + 1);
				} else {
					return false;
				}
				Function f2 = getFunction(syntax);
				if (checkBooleanFunc(f2) == false) {
					DebugInfo.logFunction("[Boolean2BooleanFunction.parse]operand2 parse error");
					result = false;
				} else {
					mOperand2 = f2;
					if ((idx = syntax.indexOf(")")) >= 0) {
						syntax.delete(0, idx + 1);
						result = super.parse(syntax);
					} else {
						return false;
					}
				}
			}
			return result;
		}
	}

	/**
	 * Single-operand form: parse the operand, then cut through the next ')'. For a constant
	 * operand that cut also removes the constant's text, so 42) becomes empty.
	 */
	private static abstract class LongStringFunction extends StringFunction {
		protected Function mOperand;

		protected boolean parse(StringBuffer syntax) {
			boolean result = false;
			Function f1 = getFunction(syntax);
			if (checkLongFunc(f1) == false) {
				DebugInfo.logFunction("[LongStringFunction.parse]operand parse error");
				result = false;
			} else {
				mOperand = f1;
				int idx;
				if ((idx = syntax.indexOf(")")) >= 0) {
					syntax.delete(0, idx + 1);
					result = super.parse(syntax);
				} else {
					return false;
				}
			}
			return result;
		}
	}

	/**
	 * Single boolean operand, as used by NOT; the cut through ')' works as in LongStringFunction.
	 */
	private static abstract class BooleanBooleanFunction extends
			BooleanFunction {
		protected Function mOperand;

		protected boolean parse(StringBuffer syntax) {
			boolean result = false;
			Function f1 = getFunction(syntax);
			if (checkBooleanFunc(f1) == false) {
				DebugInfo.logFunction("[BooleanBooleanFunction.parse]operand parse error");
				result = false;
			} else {
				mOperand = f1;
				int idx;
				if ((idx = syntax.indexOf(")")) >= 0) {
					syntax.delete(0, idx + 1);
					result = super.parse(syntax);
				} else {
					return false;
				}
			}
			return result;
		}
	}

	/**
	 * Single string operand with a boolean result, as used by GETBVAR.
	 */
	private static abstract class StringBooleanFunction extends
			BooleanFunction {
		protected Function mOperand;

		protected boolean parse(StringBuffer syntax) {
			boolean result = false;
			Function f1 = getFunction(syntax);
			if (checkStringFunc(f1) == false) {
				DebugInfo.logFunction("[StringBooleanFunction.parse]operand parse error");
				result = false;
			} else {
				mOperand = f1;
				int idx;
				if ((idx = syntax.indexOf(")")) >= 0) {
					syntax.delete(0, idx + 1);
					result = super.parse(syntax);
				} else {
					return false;
				}
			}
			return result;
		}
	}

	/**
	 * Single string operand with a long result; the object lookups and GETLVAR use it, with the
	 * operand naming what to read.
	 */
	private static abstract class StringLongFunction extends LongFunction {
		protected Function mOperand;

		protected boolean parse(StringBuffer syntax) {
			boolean result = false;
			Function f1 = getFunction(syntax);
			if (checkStringFunc(f1) == false) {
				DebugInfo.logFunction("[StringLongFunction.parse]operand parse error");
				result = false;
			} else {
				mOperand = f1;
				int idx;
				if ((idx = syntax.indexOf(")")) >= 0) {
					syntax.delete(0, idx + 1);
					result = super.parse(syntax);
				} else {
					return false;
				}
			}
			return result;
		}
	}

	/**
	 * Single float operand with a long result, as used by F2L.
	 */
	private static abstract class FloatLongFunction extends LongFunction {
		protected Function mOperand;

		protected boolean parse(StringBuffer syntax) {
			boolean result = false;
			Function f1 = getFunction(syntax);
			if (checkFloatFunc(f1) == false) {
				DebugInfo.logFunction("[FloatLongFunction.parse]operand parse error");
				result = false;
			} else {
				mOperand = f1;
				int idx;
				if ((idx = syntax.indexOf(")")) >= 0) {
					syntax.delete(0, idx + 1);
					result = super.parse(syntax);
				} else {
					return false;
				}
			}
			return result;
		}
	}

	/**
	 * Single string operand with a string result, used by the name-based text lookups.
	 */
	private static abstract class StringStringFunction extends StringFunction {
		protected Function mOperand;

		protected boolean parse(StringBuffer syntax) {
			boolean result = false;
			Function f1 = getFunction(syntax);
			if (checkStringFunc(f1) == false) {
				DebugInfo.logFunction("[StringStringFunction.parse]operand parse error");
				result = false;
			} else {
				mOperand = f1;
				int idx;
				if ((idx = syntax.indexOf(")")) >= 0) {
					syntax.delete(0, idx + 1);
					result = super.parse(syntax);
				} else {
					return false;
				}
			}
			return result;
		}
	}

	/**
	 * Two long operands with a boolean result, used by LT, LTE, GT, GTE and EQ; the parse follows
	 * Long2LongFunction.
	 */
	private static abstract class Long2BooleanFunction extends BooleanFunction {
		protected Function mOperand1, mOperand2;

		protected boolean parse(StringBuffer syntax) {
			boolean result = false;
			Function f1 = getFunction(syntax);
			if (checkLongFunc(f1) == false) {
				DebugInfo.logFunction("[Long2BooleanFunction.parse]operand1 parse error");
				result = false;
			} else {
				mOperand1 = f1;

				int idx = syntax.indexOf(",");
				if (idx >= 0) {
					syntax.delete(0, idx + 1);
				} else {
					return false;
				}
				Function f2 = getFunction(syntax);
				if (checkLongFunc(f2) == false) {
					DebugInfo.logFunction("[Long2BooleanFunction.parse]operand2 parse error");
					result = false;
				} else {
					mOperand2 = f2;
					syntax.delete(0, syntax.indexOf(")") + 1);
					result = super.parse(syntax);
				}
			}
			return result;
		}
	}

	/**
	 * Parses the three operands of CONDITION: a boolean chain, then two all-void chains. Example
	 * CONDITION(GETBVAR(f),SETLVAR(a,1);SETLVAR(b,2),NULL()): the ';' in the second operand is
	 * consumed by that operand's own parse, so the next ',' found is the one before NULL().
	 */
	private static abstract class BooleanVoid2VoidFunction extends VoidFunction {
		protected Function mOperand1, mOperand2, mOperand3;

		protected boolean parse(StringBuffer syntax) {
			boolean result = false;
			Function f1 = getFunction(syntax);
			if (checkBooleanFunc(f1) == false) {
				DebugInfo.logFunction("[BooleanVoid2VoidFunction.parse]operand1 parse error");
				result = false;
			} else {
				mOperand1 = f1;

				int idx;
				if ((idx = syntax.indexOf(",")) >= 0) {
					syntax.delete(0, idx + 1);
				} else {
					return false;
				}
				Function f2 = getFunction(syntax);
				if (checkVoidFunc(f2) == false) {
					DebugInfo.logFunction("[BooleanVoid2VoidFunction.parse]operand2 parse error");
					result = false;
				} else {
					mOperand2 = f2;
					if ((idx = syntax.indexOf(",")) >= 0) {
						syntax.delete(0, idx + 1);
					} else {
						return false;
					}
					Function f3 = getFunction(syntax);
					if (checkVoidFunc(f3) == false) {
						DebugInfo.logFunction("[BooleanVoid2VoidFunction.parse]operand3 parse error");
						result = false;
					} else {
						mOperand3 = f3;
						syntax.delete(0, syntax.indexOf(")") + 1);
						result = super.parse(syntax);
					}
				}
			}
			return result;
		}
	}

	/**
	 * Parses NAME(key,value) for SETSVAR; both operands must be string chains, and the result is a
	 * void step that may carry a ';' successor.
	 */
	private static abstract class StringStringVoidFunction extends VoidFunction {
		protected Function mOperand1, mOperand2;

		protected boolean parse(StringBuffer syntax) {
			boolean result = false;
			Function f1 = getFunction(syntax);
			if (checkStringFunc(f1) == false) {
				DebugInfo.logFunction("[StringStringVoidFunction.parse]operand1 parse error");
				result = false;
			} else {
				mOperand1 = f1;

				int idx = syntax.indexOf(",");
				if (idx >= 0) {
					syntax.delete(0, idx + 1);
				} else {
					return false;
				}
				Function f2 = getFunction(syntax);
				if (checkStringFunc(f2) == false) {
					DebugInfo.logFunction("[StringStringVoidFunction.parse]operand2 parse error");
					result = false;
				} else {
					mOperand2 = f2;
					syntax.delete(0, syntax.indexOf(")") + 1);
					result = super.parse(syntax);
				}
			}
			return result;
		}
	}

	/**
	 * Parses NAME(key,value) for SETLVAR; the key is a string chain and the value a long chain.
	 */
	private static abstract class StringLongVoidFunction extends VoidFunction {
		protected Function mOperand1, mOperand2;

		protected boolean parse(StringBuffer syntax) {
			boolean result = false;
			Function f1 = getFunction(syntax);
			if (checkStringFunc(f1) == false) {
				DebugInfo.logFunction("[StringLongVoidFunction.parse]operand1 parse error");
				result = false;
			} else {
				mOperand1 = f1;

				int idx = syntax.indexOf(",");
				if (idx >= 0) {
					syntax.delete(0, idx + 1);
				} else {
					return false;
				}
				Function f2 = getFunction(syntax);
				if (checkLongFunc(f2) == false) {
					DebugInfo.logFunction("[StringLongVoidFunction.parse]operand2 parse error");
					result = false;
				} else {
					mOperand2 = f2;
					syntax.delete(0, syntax.indexOf(")") + 1);
					result = super.parse(syntax);
				}
			}
			return result;
		}
	}

	/**
	 * Parses NAME(key,value) for SETBVAR; the key is a string chain and the value a boolean chain.
	 */
	private static abstract class StringBooleanVoidFunction extends VoidFunction {
		protected Function mOperand1, mOperand2;

		protected boolean parse(StringBuffer syntax) {
			boolean result = false;
			Function f1 = getFunction(syntax);
			if (checkStringFunc(f1) == false) {
				DebugInfo.logFunction("[StringLongVoidFunction.parse]operand1 parse error");
				result = false;
			} else {
				mOperand1 = f1;

				int idx = syntax.indexOf(",");
				if (idx >= 0) {
					syntax.delete(0, idx + 1);
				} else {
					return false;
				}
				Function f2 = getFunction(syntax);
				if (checkBooleanFunc(f2) == false) {
					DebugInfo.logFunction("[StringLongVoidFunction.parse]operand2 parse error");
					result = false;
				} else {
					mOperand2 = f2;
					syntax.delete(0, syntax.indexOf(")") + 1);
					result = super.parse(syntax);
				}
			}
			return result;
		}
	}

	/**
	 * Parses NAME(key,value) for SETFVAR; the key is a string chain and the value a float chain,
	 * so a long value must be wrapped in L2F.
	 */
	private static abstract class StringFloatVoidFunction extends VoidFunction {
		protected Function mOperand1, mOperand2;

		protected boolean parse(StringBuffer syntax) {
			boolean result = false;
			Function f1 = getFunction(syntax);
			if (checkStringFunc(f1) == false) {
				DebugInfo.logFunction("[StringFloatVoidFunction.parse]operand1 parse error");
				result = false;
			} else {
				mOperand1 = f1;

				int idx = syntax.indexOf(",");
				if (idx >= 0) {
					syntax.delete(0, idx + 1);
				} else {
					return false;
				}
				Function f2 = getFunction(syntax);
				if (checkFloatFunc(f2) == false) {
					DebugInfo.logFunction("[StringFloatVoidFunction.parse]operand2 parse error");
					result = false;
				} else {
					mOperand2 = f2;
					syntax.delete(0, syntax.indexOf(")") + 1);
					result = super.parse(syntax);
				}
			}
			return result;
		}
	}

	/**
	 * Two float operands with a float result, shared by the float arithmetic and min/max
	 * functions.
	 */
	private static abstract class Float2FloatFunction extends FloatFunction {
		protected Function mOperand1, mOperand2;

		protected boolean parse(StringBuffer syntax) {
			boolean result = false;
			Function f1 = getFunction(syntax);
			if (checkFloatFunc(f1) == false) {
				DebugInfo.logFunction("[Float2FloatFunction.parse]operand1 parse error");
				result = false;
			} else {
				mOperand1 = f1;

				int idx = syntax.indexOf(",");
				if (idx >= 0) {
					syntax.delete(0, idx + 1);
				} else {
					return false;
				}
				Function f2 = getFunction(syntax);
				if (checkFloatFunc(f2) == false) {
					DebugInfo.logFunction("[Float2FloatFunction.parse]operand2 parse error");
					result = false;
				} else {
					mOperand2 = f2;
					syntax.delete(0, syntax.indexOf(")") + 1);
					result = super.parse(syntax);
				}
			}
			return result;
		}
	}

	/**
	 * Single string operand with a float result, as used by GETFVAR.
	 */
	private static abstract class StringFloatFunction extends FloatFunction {
		protected Function mOperand;

		protected boolean parse(StringBuffer syntax) {
			boolean result = false;
			Function f1 = getFunction(syntax);
			if (checkStringFunc(f1) == false) {
				DebugInfo.logFunction("[StringFloatFunction.parse]operand parse error");
				result = false;
			} else {
				mOperand = f1;
				int idx;
				if ((idx = syntax.indexOf(")")) >= 0) {
					syntax.delete(0, idx + 1);
					result = super.parse(syntax);
				} else {
					return false;
				}
			}
			return result;
		}
	}

	/**
	 * Single float operand with a float result, as used by SQRT.
	 */
	private static abstract class FloatFloatFunction extends FloatFunction {
		protected Function mOperand;

		protected boolean parse(StringBuffer syntax) {
			boolean result = false;
			Function f1 = getFunction(syntax);
			if (checkFloatFunc(f1) == false) {
				DebugInfo.logFunction("[FloatFloatFunction.parse]operand parse error");
				result = false;
			} else {
				mOperand = f1;
				syntax.delete(0, syntax.indexOf(")") + 1);
				result = super.parse(syntax);
			}
			return result;
		}
	}

	/**
	 * Single long operand with a float result, as used by L2F.
	 */
	private static abstract class LongFloatFunction extends FloatFunction {
		protected Function mOperand;

		protected boolean parse(StringBuffer syntax) {
			boolean result = false;
			Function f1 = getFunction(syntax);
			if (checkLongFunc(f1) == false) {
				DebugInfo.logFunction("[LongFloatFunction.parse]operand1 parse error");
				result = false;
			} else {
				mOperand = f1;
				syntax.delete(0, syntax.indexOf(")") + 1);
				result = super.parse(syntax);
			}
			return result;
		}
	}

	/**
	 * A step that does nothing. Its parse skips through its ')' and allows a ';' successor, so
	 * NULL();GETLVAR(n) passes as a long operand and yields the value of GETLVAR(n).
	 */
	private static class NullFunction extends VoidFunction {
		protected boolean parse(StringBuffer syntax) {
			syntax.delete(0, syntax.indexOf(")") + 1);
			return super.parse(syntax);
		}

		protected void evaluateVoidImpl(ActionTarget target)
				throws IllegalAccessException {
		}
	}

	/**
	 * Returns a value from the lower operand up to, but not including, the higher one, whatever
	 * the operand order. The product is non-negative, so the cast acts as floor. Example
	 * RANDOM(3,7) or RANDOM(7,3): 3 + (long)(4 * r) with r in [0,1) gives 3 to 6. Equal operands
	 * give that value.
	 */
	private static class RandomFunction extends Long2LongFunction {
		protected long evaluateLongImpl(ActionTarget target)
				throws IllegalAccessException {
			long a = getLong(mOperand1, target);
			long b = getLong(mOperand2, target);
			if (a < b) {
				return (a + (long) ((b - a) * (Math.random())));
			} else {
				return (b + (long) ((a - b) * (Math.random())));
			}
		}
	}

	/**
	 * Operands are evaluated left to right, so void steps in the first act before the second; long
	 * overflow wraps as in Java.
	 */
	private static class PlusFunction extends Long2LongFunction {
		protected long evaluateLongImpl(ActionTarget target)
				throws IllegalAccessException {
			return (getLong(mOperand1, target) + getLong(mOperand2, target));
		}
	}

	private static class MinusFunction extends Long2LongFunction {
		protected long evaluateLongImpl(ActionTarget target)
				throws IllegalAccessException {
			return (getLong(mOperand1, target) - getLong(mOperand2, target));
		}
	}

	private static class MultiFunction extends Long2LongFunction {
		protected long evaluateLongImpl(ActionTarget target)
				throws IllegalAccessException {
			return (getLong(mOperand1, target) * getLong(mOperand2, target));
		}
	}

	/**
	 * The quotient is computed in float and truncated toward zero: 7/2 gives 3 and -7/2 gives -3.
	 * A zero divisor does not throw: 5/0 gives Infinity, cast to Long.MAX_VALUE, -5/0 gives
	 * Long.MIN_VALUE, and 0/0 gives NaN, cast to 0.
	 */
	private static class DivFunction extends Long2LongFunction {
		protected long evaluateLongImpl(ActionTarget target)
				throws IllegalAccessException {
			return (long) (getLong(mOperand1, target) / (float) getLong(
					mOperand2, target));
		}
	}

	private static class ModFunction extends Long2LongFunction {
		@Override
		protected long evaluateLongImpl(ActionTarget target)
				throws IllegalAccessException {
			// The remainder takes the sign of the first operand: -7 % 3 is -1. A zero second
			// operand yields no value, so the evaluate wrapper returns its default.
			long a = getLong(mOperand1, target);
			long b = getLong(mOperand2, target);
			if (b == 0) {
				throw new IllegalAccessException();
			}
			return (a % b);
		}
	}

	/** touch x position of pointer with passed page name */
	private static class TouchXFunction extends StringLongFunction {
		/**
		 * The operand names the target to query, looked up from the current target; -1 stands for
		 * a null name or no matching target. The touch y and position functions below follow the
		 * same lookup.
		 */
		@Override
		protected long evaluateLongImpl(ActionTarget target) {
			ActionTarget page = null;
			String pageName = getString(mOperand, target);
			if (pageName != null) {
				page = target.getActionTarget(pageName);
			}
			return (page != null) ? page.getTouchX() : -1;
		}
	}

	/** touch y position of pointer with passed page name */
	private static class TouchYFunction extends StringLongFunction {
		@Override
		protected long evaluateLongImpl(ActionTarget target) {
			ActionTarget page = null;
			String pageName = getString(mOperand, target);
			if (pageName != null) {
				page = target.getActionTarget(pageName);
			}
			return (page != null) ? page.getTouchY() : -1;
		}
	}

	/** current x position of the object with passed name */
	private static class CurrentXFunction extends StringLongFunction {
		/**
		 * Position readers share the TouchX lookup, so -1 is also returned when the object is
		 * missing, which a caller cannot tell from a real -1 coordinate.
		 */
		@Override
		protected long evaluateLongImpl(ActionTarget target) {
			ActionTarget actiontarget = null;
			String objname = getString(mOperand, target);
			if (objname != null) {
				actiontarget = target.getActionTarget(objname);
			}
			return (actiontarget != null) ? actiontarget.getPosX() : -1;
		}
	}

	/** current y position of the object with passed name */
	private static class CurrentYFunction extends StringLongFunction {
		@Override
		protected long evaluateLongImpl(ActionTarget target) {
			ActionTarget actiontarget = null;
			String objname = getString(mOperand, target);
			if (objname != null) {
				actiontarget = target.getActionTarget(objname);
			}
			return (actiontarget != null) ? actiontarget.getPosY() : -1;
		}
	}

	/** current width of the object with passed name */
	private static class WidthFunction extends StringLongFunction {
		/**
		 * Width and height use the same lookup and the same -1 result for a null name or missing
		 * object.
		 */
		@Override
		protected long evaluateLongImpl(ActionTarget target) {
			ActionTarget actiontarget = null;
			String objname = getString(mOperand, target);
			if (objname != null) {
				actiontarget = target.getActionTarget(objname);
			}
			return (actiontarget != null) ? actiontarget.getWidth() : -1;
		}
	}

	/** current height of the object with passed name */
	private static class HeightFunction extends StringLongFunction {
		@Override
		protected long evaluateLongImpl(ActionTarget target) {
			ActionTarget actiontarget = null;
			String objname = getString(mOperand, target);
			if (objname != null) {
				actiontarget = target.getActionTarget(objname);
			}
			return (actiontarget != null) ? actiontarget.getHeight() : -1;
		}
	}

	/** current alpha value of the object with passed name */
	private static class CurrentAlphaFunction extends StringLongFunction {
		@Override
		protected long evaluateLongImpl(ActionTarget target) {
			ActionTarget actiontarget = null;
			String objname = getString(mOperand, target);
			if (objname != null) {
				actiontarget = target.getActionTarget(objname);
			}
			// instanceof is false for null, so a missing object and one that is not a
			// PropertyActionTarget both give -1; angle and scale below do the same.
			return (actiontarget instanceof ActionTarget.PropertyActionTarget)
					? ((ActionTarget.PropertyActionTarget) actiontarget).getAlpha()
					: -1;
		}
	}

	/** current angle of the object with passed name */
	private static class CurrentAngleFunction extends StringLongFunction {
		@Override
		protected long evaluateLongImpl(ActionTarget target) {
			ActionTarget actiontarget = null;
			String objname = getString(mOperand, target);
			if (objname != null) {
				actiontarget = target.getActionTarget(objname);
			}
			return (actiontarget instanceof ActionTarget.PropertyActionTarget)
					? ((ActionTarget.PropertyActionTarget) actiontarget).getAngle()
					: -1;
		}
	}

	/** current scale of the object with passed name */
	private static class CurrentScaleFunction extends StringLongFunction {
		@Override
		protected long evaluateLongImpl(ActionTarget target) {
			ActionTarget actiontarget = null;
			String objname = getString(mOperand, target);
			if (objname != null) {
				actiontarget = target.getActionTarget(objname);
			}
			return (actiontarget instanceof ActionTarget.PropertyActionTarget)
					? ((ActionTarget.PropertyActionTarget) actiontarget).getScale()
					: -1;
		}
	}

	/** max of two input value */
	private static class MaxFunction extends Long2LongFunction {
		/**
		 * Math.max of the two evaluated operands; MinFunction below mirrors it with Math.min.
		 */
		protected long evaluateLongImpl(ActionTarget target)
				throws IllegalAccessException {
			return Math.max(getLong(mOperand1, target), getLong(mOperand2,
					target));
		}
	}

	/** min of two input value */
	private static class MinFunction extends Long2LongFunction {
		protected long evaluateLongImpl(ActionTarget target)
				throws IllegalAccessException {
			return Math.min(getLong(mOperand1, target), getLong(mOperand2,
					target));
		}
	}

	/** total count of object in page */
	private static class ObjectCountFunction extends String2LongFunction {
		/**
		 * First operand names a page, second the object name to count. The result is 0 when either
		 * name is null or the page found is not a PageActionTarget.
		 */
		protected long evaluateLongImpl(ActionTarget target) {
			long count = 0;
			String pagename = getString(mOperand1, target);
			String objname = getString(mOperand2, target);
			if (pagename != null && objname != null) {
				ActionTarget page = target.getActionTarget(pagename);
				if (page instanceof ActionTarget.PageActionTarget) {
					count = ((ActionTarget.PageActionTarget) page)
							.getObjectCount(objname);
				}
			}
			return count;
		}
	}

	/** get image with passed object name */
	private static class GetImageFunction extends StringStringFunction {
		/**
		 * Returns null unless the named object exists and is an ImageActionTarget.
		 */
		protected String evaluateStringImpl(ActionTarget target)
				throws IllegalAccessException {
			String imagename = null;
			if (target != null) {
				String objname = getString(mOperand, target);
				if (objname != null) {
					ActionTarget actiontarget = target
							.getActionTarget(objname);
					if (actiontarget != null
							&& actiontarget instanceof ActionTarget.ImageActionTarget) {
						imagename = ((ActionTarget.ImageActionTarget) actiontarget)
								.getImageName();
					}
				}
			}
			return imagename;
		}
	}

	/** get state with passed object name */
	private static class StateFunction extends StringStringFunction {
		/**
		 * Looks up an Actioner by id rather than an ActionTarget and returns its mActionState
		 * field as it is, which may itself be null.
		 */
		protected String evaluateStringImpl(ActionTarget target)
				throws IllegalAccessException {
			String state = null;
			if (target != null) {
				String objname = getString(mOperand, target);
				if (objname != null) {
					Actioner actioner = target.getActionerById(objname);
					if (actioner != null) {
						state = actioner.mActionState;
					}
				}
			}
			return state;
		}
	}

	/** compare less than */
	private static class LTFunction extends Long2BooleanFunction {
		/**
		 * Comparisons evaluate the first operand and then the second; an operand that yields no
		 * long reads as 0 through the wrapper.
		 */
		public boolean evaluateBooleanImpl(ActionTarget target)
				throws IllegalAccessException {
			return getLong(mOperand1, target) < getLong(mOperand2, target);
		}
	}

	/** compare less or equal */
	private static class LTEFunction extends Long2BooleanFunction {
		public boolean evaluateBooleanImpl(ActionTarget target)
				throws IllegalAccessException {
			return getLong(mOperand1, target) <= getLong(mOperand2, target);
		}
	}

	/** compare greater than */
	private static class GTFunction extends Long2BooleanFunction {
		public boolean evaluateBooleanImpl(ActionTarget target)
				throws IllegalAccessException {
			return getLong(mOperand1, target) > getLong(mOperand2, target);
		}
	}

	/** compare greater or equal */
	private static class GTEFunction extends Long2BooleanFunction {
		public boolean evaluateBooleanImpl(ActionTarget target)
				throws IllegalAccessException {
			return getLong(mOperand1, target) >= getLong(mOperand2, target);
		}
	}

	/** compare equal */
	private static class EQFunction extends Long2BooleanFunction {
		/**
		 * Numeric equality, unlike EqualFunction's text comparison: EQ(010,10) is true because
		 * both parse to 10, while EQUAL(010,10) is false.
		 */
		public boolean evaluateBooleanImpl(ActionTarget target)
				throws IllegalAccessException {
			return getLong(mOperand1, target) == getLong(mOperand2, target);
		}
	}

	/** equal of two string */
	private static class EqualFunction extends String2BooleanFunction {
		/**
		 * Two null operands compare unequal, since either null gives false.
		 */
		public boolean evaluateBooleanImpl(ActionTarget target)
				throws IllegalAccessException {
			String a = getString(mOperand1, target);
			String b = getString(mOperand2, target);
			return (a != null && b != null) ? a.equals(b) : false;
		}
	}

	/**
	 * The || skips the second operand when the first is true, so void steps inside it do not act
	 * then; AndFunction evaluates both.
	 */
	private static class OrFunction extends Boolean2BooleanFunction {
		public boolean evaluateBooleanImpl(ActionTarget target)
				throws IllegalAccessException {
			return getBoolean(mOperand1, target)
					|| getBoolean(mOperand2, target);
		}
	}

	/**
	 * Both operands are evaluated before combining, so void steps in the second act even when the
	 * first is false.
	 */
	private static class AndFunction extends Boolean2BooleanFunction {
		public boolean evaluateBooleanImpl(ActionTarget target)
				throws IllegalAccessException {
			boolean a = getBoolean(mOperand1, target);
			boolean b = getBoolean(mOperand2, target);
			return a && b;
		}
	}

	/**
	 * An operand that yields no boolean reads as false through the wrapper, so the negation gives
	 * true for it.
	 */
	private static class NotFunction extends BooleanBooleanFunction {
		public boolean evaluateBooleanImpl(ActionTarget target)
				throws IllegalAccessException {
			return !getBoolean(mOperand, target);
		}
	}

	/**
	 * Bridges a long into string operands: TOSTRING(PLUS(1,2)) gives the text 3.
	 */
	private static class ToStringFunction extends LongStringFunction {
		public String evaluateStringImpl(ActionTarget target)
				throws IllegalAccessException {
			return String.valueOf(getLong(mOperand, target));
		}
	}

	/**
	 * Unlike the lookups that use getActionTarget, this finds the Actioner by id and reads its own
	 * target, which must be a TextActionTarget; otherwise null.
	 */
	private static class GetTextFunction extends StringStringFunction {
		protected String evaluateStringImpl(ActionTarget target)
				throws IllegalAccessException {
			String text = null;
			if (target != null) {
				String objname = getString(mOperand, target);
				if (objname != null) {
					Actioner actioner = target.getActionerById(objname);
					if (actioner != null) {
						ActionTarget actiontarget = actioner.getActionTarget();
						if (actiontarget != null
								&& actiontarget instanceof ActionTarget.TextActionTarget) {
							text = ((ActionTarget.TextActionTarget) actiontarget).getText();
						}
					}
				}
			}
			return text;
		}
	}

	/**
	 * Stores through the static Actioner.setLong, so the value is visible to every later GETLVAR
	 * with the same key. The key is evaluated first, and the value operand only when the key is
	 * not null.
	 */
	private static class SetLongValueFunction extends StringLongVoidFunction {
		public void evaluateVoidImpl(ActionTarget target)
				throws IllegalAccessException {
			if (target != null) {
				String objname = getString(mOperand1, target);
				if (objname != null) {
					Actioner.setLong(objname, getLong(mOperand2, target));
				}
			}
		}
	}

	/**
	 * Returns 0 when the target or the key is null; otherwise the result is whatever
	 * Actioner.getLong gives for that key.
	 */
	private static class GetLongValueFunction extends StringLongFunction {
		public long evaluateLongImpl(ActionTarget target)
				throws IllegalAccessException {
			long value = 0;
			if (target != null) {
				String str = getString(mOperand, target);
				if (str != null) {
					value = Actioner.getLong(str);
				}
			}
			return value;
		}
	}

	/**
	 * A negative operand gives NaN rather than an error.
	 */
	private static class SqrtFunction extends FloatFloatFunction {
		protected float evaluateFloatImpl(ActionTarget target)
				throws IllegalAccessException {
			return FloatMath.sqrt(getFloat(mOperand, target));
		}
	}

	/**
	 * Stores through the static Actioner.setFloat, evaluating the value only when the key is not
	 * null.
	 */
	private static class SetFloatValueFunction extends StringFloatVoidFunction {
		protected void evaluateVoidImpl(ActionTarget target)
				throws IllegalAccessException {
			if (target != null) {
				String objname = getString(mOperand1, target);
				if (objname != null) {
					Actioner.setFloat(objname, getFloat(mOperand2, target));
				}
			}
		}
	}

	/**
	 * Returns 0 when the target or the key is null; otherwise the result comes from
	 * Actioner.getFloat.
	 */
	private static class GetFloatValueFunction extends StringFloatFunction {
		protected float evaluateFloatImpl(ActionTarget target)
				throws IllegalAccessException {
			float value = 0;
			if (target != null) {
				String str = getString(mOperand, target);
				if (str != null) {
					value = Actioner.getFloat(str);
				}
			}
			return value;
		}
	}

	/**
	 * Stores through the static Actioner.setString; the stored value may be null when the value
	 * operand yields no text.
	 */
	private static class SetStringValueFunction extends
			StringStringVoidFunction {
		protected void evaluateVoidImpl(ActionTarget target)
				throws IllegalAccessException {
			if (target != null) {
				String objname = getString(mOperand1, target);
				if (objname != null) {
					Actioner.setString(objname, getString(mOperand2, target));
				}
			}
		}
	}

	/**
	 * Returns null when the target or the key is null; otherwise the result comes from
	 * Actioner.getString.
	 */
	private static class GetStringValueFunction extends StringStringFunction {
		protected String evaluateStringImpl(ActionTarget target)
				throws IllegalAccessException {
			String value = null;
			if (target != null) {
				String str = getString(mOperand, target);
				if (str != null) {
					value = Actioner.getString(str);
				}
			}
			return value;
		}
	}

	/**
	 * Widens the long to float; a null target gives 0 without evaluating the operand.
	 */
	private static class LongToFloatFunction extends LongFloatFunction {
		@Override
		protected float evaluateFloatImpl(ActionTarget target)
				throws IllegalAccessException {
			return (target != null) ? getLong(mOperand, target) : 0;
		}
	}

	/**
	 * The cast truncates toward zero: 2.7 gives 2 and -2.7 gives -2, and NaN gives 0.
	 */
	private static class FloatToLongFunction extends FloatLongFunction {
		@Override
		protected long evaluateLongImpl(ActionTarget target)
				throws IllegalAccessException {
			return (long) (target != null ? getFloat(mOperand, target) : 0);
		}
	}

	private static class PlusFloatFunction extends Float2FloatFunction {
		@Override
		protected float evaluateFloatImpl(ActionTarget target)
				throws IllegalAccessException {
			// Like each float operator here, a null target gives 0 without evaluating either
			// operand.
			return (target != null) ? (getFloat(mOperand1, target) + getFloat(
					mOperand2, target)) : 0;
		}
	}

	private static class MinusFloatFunction extends Float2FloatFunction {
		@Override
		protected float evaluateFloatImpl(ActionTarget target)
				throws IllegalAccessException {
			return (target != null) ? (getFloat(mOperand1, target) - getFloat(
					mOperand2, target)) : 0;
		}
	}

	private static class MultiFloatFunction extends Float2FloatFunction {
		@Override
		protected float evaluateFloatImpl(ActionTarget target)
				throws IllegalAccessException {
			return (target != null) ? (getFloat(mOperand1, target) * getFloat(
					mOperand2, target)) : 0;
		}
	}

	private static class DivFloatFunction extends Float2FloatFunction {
		@Override
		protected float evaluateFloatImpl(ActionTarget target)
				throws IllegalAccessException {
			// Float division does not throw: 1/0 gives Infinity and 0/0 gives NaN.
			return (target != null) ? (getFloat(mOperand1, target) / getFloat(
					mOperand2, target)) : 0;
		}
	}

	private static class MinFloatFunction extends Float2FloatFunction {
		protected float evaluateFloatImpl(ActionTarget target)
				throws IllegalAccessException {
			// Math.min on floats returns NaN when either operand is NaN; MaxFloatFunction behaves
			// the same with Math.max.
			return (target != null) ? (Math.min(getFloat(mOperand1, target),
					getFloat(mOperand2, target)))
					: 0;
		}
	}

	private static class MaxFloatFunction extends Float2FloatFunction {
		protected float evaluateFloatImpl(ActionTarget target)
				throws IllegalAccessException {
			return (target != null) ? (Math.max(getFloat(mOperand1, target),
					getFloat(mOperand2, target)))
					: 0;
		}
	}

	private static class ConditionFunction extends BooleanVoid2VoidFunction {
		protected void evaluateVoidImpl(ActionTarget target)
				throws IllegalAccessException {
			// Evaluates the condition, then runs the chosen branch through evaluateVoid, which
			// runs that branch's whole ';' chain. Function.evaluateVoid then goes on to this
			// step's own successor. Example: with a true condition, CONDITION(GETBVAR(f),A;B,C);D
			// runs A, then B, then D.
			if (target != null) {
				(getBoolean(mOperand1, target) ? mOperand2 : mOperand3)
						.evaluateVoid(target);
			}
		}
	}

	private static class SetBooleanValueFunction extends
			StringBooleanVoidFunction {
		protected void evaluateVoidImpl(ActionTarget target)
				throws IllegalAccessException {
			// The key is evaluated first, and the boolean value only when the key is not null,
			// then stored through the static Actioner.setBoolean.
			if (target != null) {
				String objname = getString(mOperand1, target);
				if (objname != null) {
					Actioner.setBoolean(objname, getBoolean(mOperand2, target));
				}
			}
		}
	}

	private static class GetBooleanValueFunction extends
			StringBooleanFunction {
		@Override
		protected boolean evaluateBooleanImpl(ActionTarget target)
				throws IllegalAccessException {
			// Defaults to false when the target or the key is null; otherwise the result comes
			// from Actioner.getBoolean.
			boolean value = false;
			if (target != null) {
				String str = getString(mOperand, target);
				if (str != null) {
					value = Actioner.getBoolean(str);
				}
			}
			return value;
		}
	}
}
