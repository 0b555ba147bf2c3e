<%@ include file="graph_print.jspf" %>
<jsp:include page="graph_tree.jsp"/>
</body>
</html>
