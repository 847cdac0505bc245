// Stand-in for Fabric Loader's KnotClassLoader: defines the mod's and the stand-ins' classes itself, applying the mixins to their targets.
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

public class KnotClassLoader extends ClassLoader {
    private static final String[] OWN_PACKAGES = {"dev.pelvoro.", "net.minecraft.", "net.fabricmc.", "com.mojang.", "org.spongepowered."};
    private static final String CALLBACK_INFO = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";
    private final Map<String, List<ClassNode>> mixinsByTarget = new HashMap<>();

    public KnotClassLoader(ClassLoader parent, List<String> mixinClasses) throws IOException {
        super(parent);
        for (String mixinClass : mixinClasses) {
            ClassNode mixin = read(mixinClass);
            // Only the first class in the @Mixin value is read, and string targets are not
            // handled, whereas Mixin applies a mixin to every listed target.
            Type target = (Type) ((List<?>) value(annotation(mixin.invisibleAnnotations, "Lorg/spongepowered/asm/mixin/Mixin;"), "value")).get(0);
            mixinsByTarget.computeIfAbsent(target.getInternalName(), name -> new ArrayList<>()).add(mixin);
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) return loaded;
            boolean own = false;
            for (String prefix : OWN_PACKAGES) own |= name.startsWith(prefix);
            if (!own) return super.loadClass(name, resolve);
            try {
                ClassNode node = read(name);
                for (ClassNode mixin : mixinsByTarget.getOrDefault(node.name, List.of())) apply(mixin, node);
                ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
                node.accept(writer);
                byte[] bytes = writer.toByteArray();
                return defineClass(name, bytes, 0, bytes.length);
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
    }

    private ClassNode read(String className) throws IOException {
        try (InputStream in = getParent().getResourceAsStream(className.replace('.', '/') + ".class")) {
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, 0);
            return node;
        }
    }

    // Copies the mixin's methods into the target, then calls each @Inject handler before the target method's last return (TAIL).
    private static void apply(ClassNode mixin, ClassNode target) {
        ClassNode remapped = new ClassNode();
        mixin.accept(new ClassRemapper(remapped, new SimpleRemapper(mixin.name, target.name)));
        List<MethodNode> targetMethods = new ArrayList<>(target.methods);
        for (MethodNode handler : remapped.methods) {
            // The mixin's constructors are dropped, and every other method, whether annotated or
            // not, is copied unchanged into the target.
            if (handler.name.equals("<init>")) continue;
            target.methods.add(handler);
            AnnotationNode inject = annotation(handler.invisibleAnnotations, "Lorg/spongepowered/asm/mixin/injection/Inject;");
            if (inject == null) continue;
            for (Object at : (List<?>) value(inject, "at")) {
                if (!"TAIL".equals(value((AnnotationNode) at, "value"))) throw new UnsupportedOperationException("Only @At(\"TAIL\") is supported: " + handler.name);
            }
            for (MethodNode method : targetMethods) {
                // Targets are matched by method name alone, so every overload with that name gets
                // the call.
                if (!((List<?>) value(inject, "method")).contains(method.name)) continue;
                AbstractInsnNode lastReturn = null;
                for (AbstractInsnNode insn : method.instructions) {
                    if (insn.getOpcode() >= Opcodes.IRETURN && insn.getOpcode() <= Opcodes.RETURN) lastReturn = insn;
                }
                // The handler receives only a new CallbackInfo, not the target method's arguments
                // that Mixin passes ahead of it.
                InsnList call = new InsnList();
                call.add(new VarInsnNode(Opcodes.ALOAD, 0));
                call.add(new TypeInsnNode(Opcodes.NEW, CALLBACK_INFO));
                call.add(new InsnNode(Opcodes.DUP));
                call.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, CALLBACK_INFO, "<init>", "()V"));
                int invoke = (handler.access & Opcodes.ACC_PRIVATE) != 0 ? Opcodes.INVOKESPECIAL : Opcodes.INVOKEVIRTUAL;
                call.add(new MethodInsnNode(invoke, target.name, handler.name, handler.desc));
                method.instructions.insertBefore(lastReturn, call);
            }
        }
    }

    private static AnnotationNode annotation(List<AnnotationNode> annotations, String descriptor) {
        if (annotations != null) {
            for (AnnotationNode annotation : annotations) {
                if (annotation.desc.equals(descriptor)) return annotation;
            }
        }
        return null;
    }

    private static Object value(AnnotationNode annotation, String name) {
        for (int i = 0; i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(name)) return annotation.values.get(i + 1);
        }
        return null;
    }
}
