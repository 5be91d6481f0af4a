package telriren.editors.document.internal

import telriren.Document
import telriren.editors.resolver.MapBasedJoyDocResolver
import wisdom.ast.Library
import wisdom.parser

/**
 * Lazily computed formula state of a document: the circular dependency result,
 * the resolver and the library of parsed formulas for fields outside any cycle.
 */
internal class FormulaSystemState(document: Document) {
    val circularDependencyResult: CircularDependencyDetector.CircularDependencyResult by lazy {
        CircularDependencyDetector(document).detectCircularDependencies()
    }

    val resolver: MapBasedJoyDocResolver by lazy {
        MapBasedJoyDocResolver(
            document = document,
            circularFields = circularDependencyResult.circularFields
        )
    }

    val library: Library? by lazy {
        val descMap = document.formulas.reversed().associate { it.desc to it.expression }
        val idMap = document.formulas.associate { it.id to it.expression }
        // A desc names its first formula, so copies made by a page duplicate do not take it over.
        // As in the detector, an id key overrides a matching desc.
        val formulaLookup = descMap + idMap

        // Fields flagged circular get no compiled formula; the resolver receives the same set.
        val formulasMap = document.fields.asSequence()
            .filter { it.id !in circularDependencyResult.circularFields && it.formulas.isNotEmpty() }
            .mapNotNull { field ->
                val formulaApp = field.formulas.first()
                formulaLookup[formulaApp.formula]?.let { field.id to it }
            }
            .toMap()

        // A formula that fails to parse is dropped, leaving its field out of the library.
        val compiledFormulas = buildMap {
            formulasMap.forEach { (fieldId, formulaCode) ->
                try {
                    put(fieldId, parser.parse(formulaCode))
                } catch (e: Exception) {
                    // Skip invalid formulas
                }
            }
        }

        // Null rather than an empty library when nothing compiled.
        if (compiledFormulas.isNotEmpty()) Library(compiledFormulas) else null
    }
}
