<%@ include file="graph_print.jspf" %>
<style>.children { flex-wrap: wrap; }</style>
<c:set var="graphLayout" value="boxes" scope="request"/>
<jsp:include page="graph_tree.jsp"/>
</body>
</html>
