<%@ include file="graph_print.jspf" %>
<c:set var="graphLayout" value="boxes" scope="request"/>
<jsp:include page="graph_tree.jsp"/>
</body>
</html>
