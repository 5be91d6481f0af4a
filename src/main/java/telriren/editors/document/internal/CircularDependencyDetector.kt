/*
 * Finds fields whose formulas depend on each other in a loop. buildDependencyGraph maps each field
 * id to the field ids named in its first formula's expression. detectCircularDependencies then
 * runs a depth-first search from every unvisited field, with all searches sharing one
 * CycleDetectionState. Each back edge found is recorded as a chain, and every field in a chain
 * goes into circularFields.
 */
package telriren.editors.document.internal

import telriren.Document

class CircularDependencyDetector(private val document: Document) {
    
    data class CircularDependencyResult(
        val hasCircularDependencies: Boolean,
        val circularFields: Set<String>,
        val circularChains: List<List<String>>
    )
    
    /**
     * Only identifiers in this set become graph edges, so function names and literals are ignored.
     */
    private val fieldIds: Set<String> by lazy {
        document.fields.mapTo(mutableSetOf()) { it.id }
    }
    
    /**
     * Matches a name, a row number and a column name, for example "tbl.3.col".
     */
    private val tableCellPattern = Regex("""([a-zA-Z_][a-zA-Z0-9_]*)\.\d+\.[a-zA-Z_][a-zA-Z0-9_]*""")
    private val identifierRegex = Regex("""[a-zA-Z_][a-zA-Z0-9_]*""")
    
    fun detectCircularDependencies(): CircularDependencyResult {
        val dependencyGraph = buildDependencyGraph()
        val state = CycleDetectionState()
        
        // Restarting from each unvisited key covers groups of fields that do not reach each other.
        for (fieldId in dependencyGraph.keys) {
            if (fieldId !in state.visited) {
                detectCycles(fieldId, dependencyGraph, state)
            }
        }
        
        return CircularDependencyResult(
            hasCircularDependencies = state.hasCircularDependencies,
            circularFields = state.allCircularFields,
            circularChains = state.circularChains
        )
    }
    
    internal fun buildDependencyGraph(): Map<String, Set<String>> {
        val graph = mutableMapOf<String, MutableSet<String>>()
        
        document.fields.forEach { field ->
            graph[field.id] = mutableSetOf()
        }
        
        // A formula is found by desc (the first with it) or by id; on a key clash the id entry
        // wins because that map is added last.
        val formulaLookup = document.formulas.reversed().associateBy { it.desc } +
                          document.formulas.associateBy { it.id }
        
        document.fields.forEach { field ->
            if (field.formulas.isNotEmpty()) {
                // Only the first formula of a field is considered.
                val formulaApp = field.formulas.first()
                // If no formula matches, the field keeps an empty dependency set.
                val formula = formulaLookup[formulaApp.formula]
                
                formula?.let { f ->
                    val dependencies = extractFieldReferences(f.expression)
                    graph[field.id]?.addAll(dependencies)
                }
            }
        }
        
        return graph
    }
    
    private fun extractFieldReferences(expression: String): Set<String> {
        // Table cell references (field.row.column) are dropped before collecting identifiers
        val cleanedExpression = expression.replace(tableCellPattern, "")
        
        // For "a + b * 2" with field ids {a, c}, this yields {a}.
        return identifierRegex.findAll(cleanedExpression)
            .map { it.value }
            .filter { it in fieldIds }
            .toSet()
    }
    
    private class CycleDetectionState {
        val visited: MutableSet<String> = mutableSetOf()
        val recursionStack: MutableSet<String> = mutableSetOf()
        val currentPath: MutableList<String> = mutableListOf()
        val pathPositions: MutableMap<String, Int> = mutableMapOf()
        val circularChains: MutableList<List<String>> = mutableListOf()
        val allCircularFields: MutableSet<String> = mutableSetOf()

        /**
         * A field referring to itself also counts, since its chain is added here.
         */
        val hasCircularDependencies: Boolean get() = allCircularFields.isNotEmpty()
    }
    
    private fun detectCycles(
        currentNode: String, 
        graph: Map<String, Set<String>>,
        state: CycleDetectionState
    ) {
        state.visited.add(currentNode)
        state.recursionStack.add(currentNode)
        state.currentPath.add(currentNode)
        // Holds the node's index in currentPath, so a cycle can be sliced out without searching
        // the list.
        state.pathPositions[currentNode] = state.currentPath.size - 1
        
        val dependencies = graph[currentNode] ?: emptySet()
        
        for (dependency in dependencies) {
            when {
                dependency !in state.visited -> {
                    detectCycles(dependency, graph, state)
                }
                // A visited node still on the stack means a back edge. Visited nodes that are
                // already finished are skipped.
                dependency in state.recursionStack -> {
                    val cycleStartIndex = state.pathPositions[dependency] ?: -1
                    
                    if (cycleStartIndex >= 0) {
                        // With path [a, b, c] and c depending on a, the start index is 0 and the
                        // chain is [a, b, c, a].
                        val cycle = state.currentPath.subList(cycleStartIndex, state.currentPath.size) + dependency
                        state.circularChains.add(cycle.toList())
                        state.allCircularFields.addAll(cycle)
                    }
                }
            }
        }
        
        // Undoing the three additions restores the path and stack to what the caller had.
        state.currentPath.removeAt(state.currentPath.size - 1)
        state.pathPositions.remove(currentNode)
        state.recursionStack.remove(currentNode)
    }
}
