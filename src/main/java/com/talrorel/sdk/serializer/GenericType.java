/*
 * Jackson 1 JavaType for a raw class plus its bound type parameters. The type reports its
 * parameters by index, builds canonical and generic signatures from them, and makes copies that
 * keep them when Jackson attaches handlers or narrows the class.
 */
package com.talrorel.sdk.serializer;

import java.util.Arrays;

import org.codehaus.jackson.map.type.TypeBase;
import org.codehaus.jackson.type.JavaType;

/**
 * A generic class bound to its type parameters, e.g. TalrorelResponse&lt;Session&gt;, for Jackson to
 * deserialize into.
 */
public class GenericType extends TypeBase {

	/**
	 * Parameter names, read by containedTypeName; kept apart from the type array and left out of
	 * equals.
	 */
	private final String[] typeNames;

	private final JavaType[] typeParameters;

	public GenericType(Class<?> raw, String[] typeNames, JavaType[] typeParameters) {
		this(raw, typeNames, typeParameters, null, null);
	}

	private GenericType(Class<?> raw, String[] typeNames, JavaType[] typeParameters, Object valueHandler,
			Object typeHandler) {
		// The parameter array's hash goes in as the extra hash input. Types with equal parameters
		// therefore hash alike, which matches equals.
		super(raw, Arrays.hashCode(typeParameters), valueHandler, typeHandler);
		this.typeNames = typeNames;
		this.typeParameters = typeParameters;
	}

	@Override
	public int containedTypeCount() {
		return typeParameters.length;
	}

	@Override
	public JavaType containedType(int index) {
		// An index past the end gives null rather than throwing, as Jackson expects for absent
		// parameters; a negative index still throws.
		return index < typeParameters.length ? typeParameters[index] : null;
	}

	@Override
	public String containedTypeName(int index) {
		return index < typeNames.length ? typeNames[index] : null;
	}

	@Override
	public boolean isContainerType() {
		// Reporting false makes Jackson treat the type as a plain bean, not a collection, map or
		// array.
		return false;
	}

	@Override
	protected JavaType _narrow(Class<?> subclass) {
		// The narrowed copy keeps the same parameters and handlers, so only the raw class changes.
		return new GenericType(subclass, typeNames, typeParameters, _valueHandler, _typeHandler);
	}

	@Override
	public JavaType narrowContentsBy(Class<?> contentClass) {
		// Content narrowing and widening only make sense for container types, and this type is
		// never one.
		throw new IllegalArgumentException("Internal error: GenericType.narrowContentsBy() should never be called");
	}

	@Override
	public JavaType widenContentsBy(Class<?> contentClass) {
		throw new IllegalArgumentException("Internal error: GenericType.widenContentsBy() should never be called");
	}

	@Override
	public JavaType withTypeHandler(Object typeHandler) {
		// Each with-method builds a new instance, so the original stays unchanged for other users.
		return new GenericType(_class, typeNames, typeParameters, _valueHandler, typeHandler);
	}

	@Override
	public JavaType withContentTypeHandler(Object typeHandler) {
		throw new IllegalArgumentException("GenericType has no content type");
	}

	@Override
	public JavaType withValueHandler(Object valueHandler) {
		return new GenericType(_class, typeNames, typeParameters, valueHandler, _typeHandler);
	}

	@Override
	protected String buildCanonicalName() {
		// For raw Foo with parameters String and Integer, this yields
		// "Foo<java.lang.String,java.lang.Integer>".
		StringBuilder sb = new StringBuilder(_class.getName()).append('<');
		for (int i = 0; i < typeParameters.length; ++i) {
			sb.append(i > 0 ? "," : "").append(typeParameters[i].toCanonical());
		}
		return sb.append('>').toString();
	}

	@Override
	public StringBuilder getErasedSignature(StringBuilder sb) {
		return _classSignature(_class, sb, true);
	}

	@Override
	public StringBuilder getGenericSignature(StringBuilder sb) {
		// With one String parameter this appends "Lcom/x/Foo<Ljava/lang/String;>;", since the
		// class signature is written without its closing semicolon.
		_classSignature(_class, sb, false).append('<');
		for (JavaType param : typeParameters) {
			param.getGenericSignature(sb);
		}
		return sb.append(">;");
	}

	@Override
	public String toString() {
		return "[generic type; " + buildCanonicalName() + "]";
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		GenericType other = (GenericType) o;
		// Only the raw class and the parameters are compared; typeNames and handlers play no part.
		return other._class == _class && Arrays.equals(typeParameters, other.typeParameters);
	}
}
