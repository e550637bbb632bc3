/*
 * Defines three ways to turn a classifier into text, all of which render a type parameter by its
 * plain name. ShortNameRenderer renders the name from AnnotationMapper.getFqName through the given
 * renderer. NameChainRenderer joins the names of enclosing classes. FqNameRenderer builds a dotted
 * path by recursing through class containers up to a ServiceHost and ignores the renderer
 * argument.
 */
package unnamed

interface ClassifierRenderer {
    fun render(classifier: ClassifierDescriptor2, renderer: Converter): String

    object ShortNameRenderer : ClassifierRenderer {
        override fun render(classifier: ClassifierDescriptor2, renderer: Converter): String {
            if (classifier is TypeParameter) {
                return renderer.renderName(classifier.name, false)
            }
            return renderer.renderFqName(AnnotationMapper.getFqName(classifier))
        }
    }

    object NameChainRenderer : ClassifierRenderer {
        override fun render(classifier: ClassifierDescriptor2, renderer: Converter): String {
            if (classifier is TypeParameter) {
                return renderer.renderName(classifier.name, false)
            }
            // Collects the classifier's name, then the names of its containers while they are
            // classes, stopping at the first non-class. The list is reversed so the outermost
            // comes first: Inner inside Outer yields Outer, Inner. The !! holds because the loop
            // only continues on a ClassDescriptor.
            val names = arrayListOf<Name>()
            var descriptor: DeclarationDescriptor2? = classifier
            do {
                names.add(descriptor!!.name)
                descriptor = descriptor.containingDeclaration
            } while (descriptor is ClassDescriptor)
            return names.asReversed().renderNamePath()
        }
    }

    object FqNameRenderer : ClassifierRenderer {
        override fun render(classifier: ClassifierDescriptor2, renderer: Converter): String {
            return renderFqName(classifier)
        }

        private fun renderFqName(classifier: ClassifierDescriptor2): String {
            val className = classifier.name.renderNameText()
            if (classifier is TypeParameter) {
                return className
            }

            val container = classifier.containingDeclaration
            val fqName = renderContainer(container)
            // An empty or missing container path leaves the bare name. For example, B inside A
            // inside a ServiceHost with fqName "x.y" renders "x.y.A.B".
            if (fqName == null || fqName == "") {
                return className
            }
            return "$fqName.$className"
        }

        private fun renderContainer(container: DeclarationDescriptor2): String? {
            if (container is ClassDescriptor) {
                return renderFqName(container)
            }

            if (container is ServiceHost) {
                return container.fqName.toUnsafe().renderFqNameText()
            }
            // Containers that are neither classes nor ServiceHost contribute no prefix.
            return null
        }
    }
}
