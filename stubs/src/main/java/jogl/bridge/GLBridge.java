/*
 * Stand-in for JOGL 1.1.1's native binding: runs every javax.media.opengl.GL call on JOGL 2.6's GL2.
 */
package jogl.bridge;

import static net.bytebuddy.matcher.ElementMatchers.isConstructor;
import static net.bytebuddy.matcher.ElementMatchers.isDeclaredBy;
import static net.bytebuddy.matcher.ElementMatchers.named;
import static net.bytebuddy.matcher.ElementMatchers.takesArguments;

import com.jogamp.opengl.GL2;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.media.opengl.GL;
import javax.media.opengl.GLContext;
import javax.media.opengl.GLDrawable;
import net.bytebuddy.ByteBuddy;
import net.bytebuddy.description.field.FieldDescription;
import net.bytebuddy.description.method.MethodDescription;
import net.bytebuddy.description.method.ParameterDescription;
import net.bytebuddy.description.modifier.FieldManifestation;
import net.bytebuddy.description.modifier.Visibility;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.bytebuddy.dynamic.scaffold.InstrumentedType;
import net.bytebuddy.dynamic.scaffold.subclass.ConstructorStrategy;
import net.bytebuddy.implementation.FieldAccessor;
import net.bytebuddy.implementation.Implementation;
import net.bytebuddy.implementation.MethodCall;
import net.bytebuddy.implementation.bytecode.ByteCodeAppender;
import net.bytebuddy.implementation.bytecode.Duplication;
import net.bytebuddy.implementation.bytecode.StackManipulation;
import net.bytebuddy.implementation.bytecode.Throw;
import net.bytebuddy.implementation.bytecode.TypeCreation;
import net.bytebuddy.implementation.bytecode.assign.Assigner;
import net.bytebuddy.implementation.bytecode.constant.TextConstant;
import net.bytebuddy.implementation.bytecode.member.FieldAccess;
import net.bytebuddy.implementation.bytecode.member.MethodInvocation;
import net.bytebuddy.implementation.bytecode.member.MethodReturn;
import net.bytebuddy.implementation.bytecode.member.MethodVariableAccess;

/**
 * Makes JOGL 1.1.1's {@link GL} run on JOGL 2.6's {@link GL2}. The implementing class is generated
 * once with ByteBuddy: each method calls the GL2 method with the same name and parameter types or,
 * failing that, the one whose parameters take the arguments by primitive widening; methods with no
 * such counterpart throw {@link UnsupportedOperationException}.
 */
public final class GLBridge {

    /** Name of the generated class's field holding the GL2. */
    private static final String FIELD = "gl2";

    /** The generated class's constructor, taking the GL2; made on first use. */
    private static Constructor<?> constructor;

    private GLBridge() {
    }

    /**
     * The JOGL 1 GL over gl2 (made once per gl2 object, then reused), made current on the calling
     * thread so that {@code javax.media.opengl.GLContext.getCurrent().getGL()} answers it. Call it in
     * every GL callback.
     */
    public static GL current(GL2 gl2) {
        com.jogamp.opengl.GLContext context = gl2.getContext();
        Context bridge = (Context) context.getAttachedObject(GLBridge.class.getName());
        if (bridge == null || bridge.gl2 != gl2) {
            bridge = new Context(gl2, newGL(gl2));
            context.attachObject(GLBridge.class.getName(), bridge);
        }
        bridge.makeCurrent();
        return bridge.getGL();
    }

    /** A new bridged GL over gl2, generating its class on first use. */
    private static synchronized GL newGL(GL2 gl2) {
        try {
            if (constructor == null) {
                constructor = new ByteBuddy()
                        .subclass(Object.class, ConstructorStrategy.Default.NO_CONSTRUCTORS)
                        .name(GLBridge.class.getPackageName() + ".BridgedGL")
                        .implement(GL.class)
                        .defineField(FIELD, GL2.class, Visibility.PRIVATE, FieldManifestation.FINAL)
                        .defineConstructor(Visibility.PUBLIC).withParameters(GL2.class)
                        .intercept(MethodCall.invoke(Object.class.getConstructor())
                                .andThen(FieldAccessor.ofField(FIELD).setsArgumentAt(0)))
                        .method(isDeclaredBy(GL.class)).intercept(new Calls())
                        .make()
                        .load(GLBridge.class.getClassLoader(),
                                ClassLoadingStrategy.UsingLookup.of(MethodHandles.lookup()))
                        .getLoaded()
                        .getConstructor(GL2.class);
            }
            return (GL) constructor.newInstance(gl2);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot bridge JOGL 1 onto JOGL 2", e);
        }
    }

    /** Writes each GL method as a direct call of its GL2 counterpart on the field {@link #FIELD}. */
    private static final class Calls implements Implementation {

        /** GL2's instance methods by name. */
        private final Map<String, List<MethodDescription>> gl2Methods = Arrays
                .stream(GL2.class.getMethods())
                .filter(method -> !Modifier.isStatic(method.getModifiers()))
                .map(MethodDescription.ForLoadedMethod::new)
                .collect(Collectors.groupingBy(MethodDescription::getName));

        @Override
        public InstrumentedType prepare(InstrumentedType instrumentedType) {
            return instrumentedType;
        }

        @Override
        public ByteCodeAppender appender(Target target) {
            FieldDescription field = target.getInstrumentedType().getDeclaredFields()
                    .filter(named(FIELD)).getOnly();
            return (visitor, context, method) -> new ByteCodeAppender.Size(
                    body(field, method).apply(visitor, context).getMaximalSize(), method.getStackSize());
        }

        /** The call of method's counterpart on field, or the throwing of UnsupportedOperationException. */
        private StackManipulation body(FieldDescription field, MethodDescription method) {
            MethodDescription counterpart = counterpart(method);
            if (counterpart == null) {
                TypeDescription uoe = TypeDescription.ForLoadedType.of(UnsupportedOperationException.class);
                return new StackManipulation.Compound(TypeCreation.of(uoe), Duplication.SINGLE,
                        new TextConstant("No JOGL 2 counterpart: " + method),
                        MethodInvocation.invoke(uoe.getDeclaredMethods()
                                .filter(isConstructor().and(takesArguments(String.class))).getOnly()),
                        Throw.INSTANCE);
            }
            List<StackManipulation> code = new ArrayList<>(
                    List.of(MethodVariableAccess.loadThis(), FieldAccess.forField(field).read()));
            for (ParameterDescription parameter : method.getParameters()) {
                code.add(MethodVariableAccess.load(parameter));
                code.add(Assigner.DEFAULT.assign(parameter.getType(),
                        counterpart.getParameters().get(parameter.getIndex()).getType(), Assigner.Typing.STATIC));
            }
            code.add(MethodInvocation.invoke(counterpart));
            code.add(Assigner.DEFAULT.assign(counterpart.getReturnType(), method.getReturnType(), Assigner.Typing.STATIC));
            code.add(MethodReturn.of(method.getReturnType()));
            return new StackManipulation.Compound(code);
        }

        /** GL2's method with method's name and parameter types, else one taking them by widening, else null. */
        private MethodDescription counterpart(MethodDescription method) {
            List<MethodDescription> candidates = gl2Methods.getOrDefault(method.getName(), List.of());
            return candidates.stream()
                    .filter(candidate -> candidate.asSignatureToken().equals(method.asSignatureToken())).findFirst()
                    .or(() -> candidates.stream().filter(candidate -> widens(method, candidate)).findFirst())
                    .orElse(null);
        }

        /** Whether candidate takes method's arguments, and gives back its result, by identity or widening. */
        private static boolean widens(MethodDescription method, MethodDescription candidate) {
            if (candidate.getParameters().size() != method.getParameters().size()
                    || !assignable(candidate.getReturnType(), method.getReturnType())) {
                return false;
            }
            for (ParameterDescription parameter : method.getParameters()) {
                if (!assignable(parameter.getType(), candidate.getParameters().get(parameter.getIndex()).getType())) {
                    return false;
                }
            }
            return true;
        }

        /** Whether a from value assigns to to with neither cast nor boxing. */
        private static boolean assignable(TypeDescription.Generic from, TypeDescription.Generic to) {
            return from.isPrimitive() == to.isPrimitive()
                    && Assigner.DEFAULT.assign(from, to, Assigner.Typing.STATIC).isValid();
        }
    }

    /** JOGL 1's current context, whose GL is the bridged one. */
    private static final class Context extends GLContext {

        private final GL2 gl2;
        private GL gl;

        Context(GL2 gl2, GL gl) {
            this.gl2 = gl2;
            this.gl = gl;
        }

        /**
         * Only records this context as current for the thread and always reports CONTEXT_CURRENT.
         * A JOGL 1 context makes its native OpenGL context current and can answer
         * CONTEXT_NOT_CURRENT or CONTEXT_CURRENT_NEW.
         */
        @Override
        public int makeCurrent() {
            setCurrent(this);
            return CONTEXT_CURRENT;
        }

        @Override
        public void release() {
            setCurrent(null);
        }

        @Override
        public GL getGL() {
            return gl;
        }

        @Override
        public void setGL(GL gl) {
            this.gl = gl;
        }

        @Override
        public GLDrawable getGLDrawable() {
            // Null here, whereas a JOGL 1 context returns its drawable.
            return null;
        }

        @Override
        public void copy(GLContext source, int mask) {
            throw new UnsupportedOperationException("copy");
        }

        /**
         * Does nothing here; a JOGL 1 context frees its native context.
         */
        @Override
        public void destroy() {
        }

        @Override
        public boolean isSynchronized() {
            return false;
        }

        /**
         * The flag is ignored and isSynchronized stays false, unlike JOGL 1, which keeps the
         * setting.
         */
        @Override
        public void setSynchronized(boolean isSynchronized) {
        }
    }
}
